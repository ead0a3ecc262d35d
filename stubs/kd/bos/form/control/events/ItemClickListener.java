// Stand-in for the host platform: listens to clicks on a toolbar item.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
