/*
 * Extends GameDetail with a sort position and a second icon drawable; the argument constructor
 * hands all nine values straight to the GameDetail constructor.
 */
package old.com.crashlog;

import android.graphics.drawable.Drawable;

public class AppDetail extends GameDetail{
	public int sortOrder;
	private static final long serialVersionUID = -6414339075958843526L;
	public Drawable icon2;
	public AppDetail() {
	}

	public AppDetail(String gameid, String gameName, String gameLib, String url, String savePath,int gameType, int netType, int cachedVersions, int nVersions) {
		super(gameid, gameName, gameLib, url, savePath, gameType, netType, cachedVersions, nVersions);
	}

}
