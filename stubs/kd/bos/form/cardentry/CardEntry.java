// Stand-in for the host platform: an entry shown as cards.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public void selectCard(int row) {
        fact("selected card " + getKey() + "[" + row + "]");
    }
}
