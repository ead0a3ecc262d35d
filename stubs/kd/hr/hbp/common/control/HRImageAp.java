// Stand-in for the host platform: a builder of image metadata.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ImageAp;

public class HRImageAp {

    public static class Builder {

        private final ImageAp ap;

        public Builder(String key) {
            ap = new ImageAp();
            ap.setKey(key);
        }

        public Builder setHeight(String height) { ap.setProperty("height", height); return this; }
        public Builder setId(String id) { ap.setProperty("id", id); return this; }
        public Builder setImageKey(String imageKey) { ap.setProperty("imageKey", imageKey); return this; }
        public Builder setRadius(String radius) { ap.setProperty("radius", radius); return this; }
        public Builder setWidth(String width) { ap.setProperty("width", width); return this; }

        public ImageAp build() {
            return ap;
        }
    }
}
