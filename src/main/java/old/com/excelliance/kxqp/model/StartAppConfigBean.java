/*
 * Holds the start-tip config as a list of DataBean entries, each pairing a package name with one
 * TipBean. TipBean carries the tip's id, type, action, title, text, H5 page, URL, target package
 * and market value. Every class exposes getters only, so values come solely from the parsed
 * config.
 */
package old.com.excelliance.kxqp.model;

import java.util.List;

/** Server config of the tips shown before an app is started, per package. */
public class StartAppConfigBean {
    /**
     * Unlike UsedStartAppConfigBean, nothing replaces a null list here, so getData returns null
     * when the config had no data field.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pkg;
        /**
         * Each package entry holds a single tip; a missing tip makes getTip return null.
         */
        private TipBean tip;

        public String getPkg() {
            return pkg;
        }

        public TipBean getTip() {
            return tip;
        }

        /** tip_type 1 shows a "never remind" box; tip_action picks continue/H5/URL/store. */
        public static class TipBean {
            private int tip_id;
            private int tip_type;
            private int tip_action;
            private String tip_title;
            private String tip_content;
            private String tip_h5;
            private String tip_url;
            private String target_pkg;
            /**
             * An absent number reads as 0 and an absent string as null, because these fields only
             * get Java defaults.
             */
            private int market;

            public int getTip_id() {
                return tip_id;
            }

            public int getTip_type() {
                return tip_type;
            }

            public int getTip_action() {
                return tip_action;
            }

            public String getTip_title() {
                return tip_title;
            }

            public String getTip_content() {
                return tip_content;
            }

            public String getTip_h5() {
                return tip_h5;
            }

            public String getTip_url() {
                return tip_url;
            }

            public String getTarget_pkg() {
                return target_pkg;
            }

            public int getMarket() {
                return market;
            }
        }
    }
}
