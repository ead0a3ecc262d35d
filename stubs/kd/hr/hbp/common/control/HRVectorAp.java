// Stand-in for the host platform: a builder of vector icon metadata.
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.VectorAp;

public class HRVectorAp {

    public static class Builder {

        private final VectorAp ap;

        public Builder(String key) {
            ap = new VectorAp();
            ap.setKey(key);
        }

        public Builder setBackColor(String backColor) { ap.setProperty("backColor", backColor); return this; }
        public Builder setClickable(boolean clickable) { ap.setProperty("clickable", clickable); return this; }
        public Builder setfontClass(String fontClass) { ap.setProperty("fontClass", fontClass); return this; }
        public Builder setForeColor(String foreColor) { ap.setProperty("foreColor", foreColor); return this; }
        public Builder setHeight(LocaleString height) { ap.setProperty("height", height); return this; }
        public Builder setId(String id) { ap.setProperty("id", id); return this; }
        public Builder setMarginRight(String marginRight) { ap.setProperty("marginRight", marginRight); return this; }
        public Builder setNeedHoverClass(boolean needHoverClass) { ap.setProperty("needHoverClass", needHoverClass); return this; }
        public Builder setWidth(LocaleString width) { ap.setProperty("width", width); return this; }
        public Builder setZIndex(int zIndex) { ap.setProperty("zIndex", zIndex); return this; }

        public VectorAp build() {
            return ap;
        }
    }
}
