// Stand-in for the host platform: a builder of label metadata.
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp {

    public static class Builder {

        private final LabelAp ap;

        public Builder(String key) {
            ap = new LabelAp();
            ap.setKey(key);
        }

        public Builder setAutoTextWrap(boolean autoTextWrap) { ap.setProperty("autoTextWrap", autoTextWrap); return this; }
        public Builder setBorderBottom(String borderBottom) { ap.setProperty("borderBottom", borderBottom); return this; }
        public Builder setBorderLeft(String borderLeft) { ap.setProperty("borderLeft", borderLeft); return this; }
        public Builder setBorderRight(String borderRight) { ap.setProperty("borderRight", borderRight); return this; }
        public Builder setBorderTop(String borderTop) { ap.setProperty("borderTop", borderTop); return this; }
        public Builder setFontSize(int fontSize) { ap.setProperty("fontSize", fontSize); return this; }
        public Builder setForeColor(String foreColor) { ap.setProperty("foreColor", foreColor); return this; }
        public Builder setGrow(int grow) { ap.setProperty("grow", grow); return this; }
        public Builder setId(String id) { ap.setProperty("id", id); return this; }
        public Builder setMarginRight(String marginRight) { ap.setProperty("marginRight", marginRight); return this; }
        public Builder setName(String name) { ap.setProperty("name", name); return this; }
        public Builder setPaddingBottom(String paddingBottom) { ap.setProperty("paddingBottom", paddingBottom); return this; }
        public Builder setPaddingLeft(String paddingLeft) { ap.setProperty("paddingLeft", paddingLeft); return this; }
        public Builder setPaddingRight(String paddingRight) { ap.setProperty("paddingRight", paddingRight); return this; }
        public Builder setPaddingTop(String paddingTop) { ap.setProperty("paddingTop", paddingTop); return this; }
        public Builder setRadius(String radius) { ap.setProperty("radius", radius); return this; }
        public Builder setShrink(int shrink) { ap.setProperty("shrink", shrink); return this; }
        public Builder setWidth(LocaleString width) { ap.setProperty("width", width); return this; }

        public LabelAp build() {
            return ap;
        }
    }
}
