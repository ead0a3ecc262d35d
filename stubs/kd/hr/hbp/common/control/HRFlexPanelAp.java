// Stand-in for the host platform: a builder of flex panel metadata.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {

    public static class Builder {

        private final FlexPanelAp ap;

        public Builder(String key) {
            ap = new FlexPanelAp();
            ap.setKey(key);
        }

        public Builder setAlignItems(String alignItems) { ap.setAlignItems(alignItems); return this; }
        public Builder setBackColor(String backColor) { ap.setProperty("backColor", backColor); return this; }
        public Builder setBorderLeft(String borderLeft) { ap.setProperty("borderLeft", borderLeft); return this; }
        public Builder setClickable(boolean clickable) { ap.setProperty("clickable", clickable); return this; }
        public Builder setDirection(String direction) { ap.setDirection(direction); return this; }
        public Builder setGrow(int grow) { ap.setProperty("grow", grow); return this; }
        public Builder setHeight(String height) { ap.setProperty("height", height); return this; }
        public Builder setJustifyContent(String justifyContent) { ap.setJustifyContent(justifyContent); return this; }
        public Builder setMarginBottom(String marginBottom) { ap.setProperty("marginBottom", marginBottom); return this; }
        public Builder setMarginLeft(String marginLeft) { ap.setProperty("marginLeft", marginLeft); return this; }
        public Builder setMarginRight(String marginRight) { ap.setProperty("marginRight", marginRight); return this; }
        public Builder setMarginTop(String marginTop) { ap.setProperty("marginTop", marginTop); return this; }
        public Builder setOverflow(String overflow) { ap.setOverflow(overflow); return this; }
        public Builder setRadius(String radius) { ap.setProperty("radius", radius); return this; }
        public Builder setShrink(int shrink) { ap.setProperty("shrink", shrink); return this; }
        public Builder setWidth(String width) { ap.setProperty("width", width); return this; }
        public Builder setWrap(boolean wrap) { ap.setWrap(wrap); return this; }
        public Builder setZIndex(int zIndex) { ap.setProperty("zIndex", zIndex); return this; }

        public FlexPanelAp build() {
            return ap;
        }
    }
}
