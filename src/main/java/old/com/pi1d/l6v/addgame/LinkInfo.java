/*
 * Plain holder of a title, url and content string, each starting empty; the fields are
 * package-private, and title has no getter here.
 */
package old.com.pi1d.l6v.addgame;

public class LinkInfo {
	String title="";
	String url="";
	String content="";
	
	public String getUrl() {
		return url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
