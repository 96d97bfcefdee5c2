/*
 * Records which start tip was shown for which package. The bean keeps one list of UsedDataBean
 * entries of package, tip id and count.
 */
package old.com.excelliance.kxqp.model;

import java.util.ArrayList;
import java.util.List;

/** The start tips already shown, per package (stored as JSON by GlobalConfig). */
public class UsedStartAppConfigBean {
    private List<UsedDataBean> data = new ArrayList<>();

    public List<UsedDataBean> getData() {
        // data can still become null after construction, for example from a JSON null; getData
        // swaps in an empty list so callers always get a list to add to.
        if (data == null) data = new ArrayList<>();
        return data;
    }

    @Override
    public String toString() {
        return "UsedStartAppConfigBean{data=" + data + "}";
    }

    public static class UsedDataBean {
        private String pkg;
        private int tip_id;
        private int count;

        public UsedDataBean(String pkg, int tip_id, int count) {
            this.pkg = pkg;
            this.tip_id = tip_id;
            this.count = count;
        }

        public String getPkg() {
            return pkg;
        }

        public int getTip_id() {
            return tip_id;
        }

        public void setTip_id(int tip_id) {
            this.tip_id = tip_id;
        }

        @Override
        public String toString() {
            // For example, pkg "a.b" with tip_id 3 and count 1 prints "a.b:3:1".
            return pkg + ":" + tip_id + ":" + count;
        }
    }
}
