/*
 * Mutable holder for one configuration entry with a title, an enabled flag and a URL; fields start
 * null and false, and setters accept any value without checks.
 */
package old.com.pi1d.l6v.addgame;

public class ConfigEntry {
    private String title;
    private boolean enabled;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
