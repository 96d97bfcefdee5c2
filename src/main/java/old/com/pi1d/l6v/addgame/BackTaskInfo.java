/*
 * Holds the display and memory data for one running task: icon, name, package, memory size and
 * uid, each with a getter and a setter. isUser and checked have no accessors and appear only in
 * toString, which leaves out uid.
 */
package old.com.pi1d.l6v.addgame;

import android.graphics.drawable.Drawable;

public class BackTaskInfo {
    private boolean isUser;
    private Drawable icon;
    private String name;
    private String packageName;
    /**
     * Stored as given; the unit is whatever the caller used in setMemSize.
     */
    private float memSize;
    private boolean checked;
    private int uid;

    public Drawable getIcon() {
        return this.icon;
    }

    public void setMemSize(float f) {
        this.memSize = f;
    }

    public void setUid(int i) {
        this.uid = i;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setName(String str) {
        this.name = str;
    }

    public String getName() {
        return this.name;
    }

    public void setPackageName(String str) {
        this.packageName = str;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public float getMemSize() {
        return this.memSize;
    }

    public int getUid() {
        return this.uid;
    }

    @Override
    public String toString() {
        return "BackTaskInfo [isuser= " + this.isUser + ",icon=" + this.icon + ", name=" + this.name + ", packName=" + this.packageName + ", memsize=" + this.memSize + ", checked=" + this.checked + "]";
    }
}
