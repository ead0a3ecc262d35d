// Stand-in for the host platform: a language, known by its tag.
package kd.bos.standin;

public class Lang {

    private final String langTag;

    public Lang(String langTag) {
        this.langTag = langTag;
    }

    public String getLangTag() {
        return langTag;
    }
}
