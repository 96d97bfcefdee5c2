/*
 * Holds one cached app's library id, name, version, icon and flags, derives an index letter from
 * the pinyin of its name, and writes itself as a glist XML element.
 */
package old.com.pi1d.l6v.addgame;

import old.com.crashlog.AppListManager;

public class CachedAppInfo {
	/**
	 * 游戏库编号
	 */
    public String gameLib;
    
    /**
     * 游戏名称
     */
    public String gameName;
    
    /**
     * 版本
     */
    public int verCode;
    
    /**
     * 版本名称
     */
    public String verName;
    
    /**
     * 图标地址
     */
    public String icon;
    
    public int flags;
    /**
     * 排序首字母
     */
	public String sortLetters;

	public CachedAppInfo(String gameLib, String gameName, int verCode, String verName, String icon, int flags) {
		this.gameLib = gameLib;
		this.gameName = gameName;
		this.verCode = verCode;
		this.verName = verName;
		this.icon = icon;
		this.flags = flags;
		String pinyin = AppListManager.getInstance().toPinyin(gameName);
		// Takes the first pinyin character uppercased: "q..." gives "Q", while a digit or symbol
		// such as "9..." falls to "#".
		String sortString = pinyin.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			setSortLetters(sortString.toUpperCase());
		} else {
			setSortLetters("#");
		}
	}

	/**
	 * Builds one self-closing glist element, e.g. gameLib "12" and verCode 3 start it as <glist
	 * glib="12" gver="3" ...; only gname is escaped, and the other values are inserted as they
	 * are.
	 */
	public static StringBuffer toXml(CachedAppInfo info) {
		StringBuffer sb = new StringBuffer();

		sb.append("<glist glib=\"" + info.gameLib + "\" ");
		sb.append("gver=\"" + info.verCode + "\" ");
		sb.append("gvname=\"" + info.verName + "\" ");
		// A name that already contains "&amp;" keeps its ampersands; otherwise every '&' becomes
		// "&amp;". Quotes and angle brackets are always escaped.
		sb.append("gname=\"" + (info.gameName.contains("&amp;") ? info.gameName : info.gameName.replaceAll("&", "&amp;")).replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") + "\" ");
		sb.append("ppath=\"" + info.icon + "\" ");
		sb.append("flag=\"" + info.flags + "\" ");
		sb.append("/>");

		return sb;
	}
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		return "CachedAppInfo{" +
				"gameLib='" + gameLib + '\'' +
				", gameName='" + gameName + '\'' +
				", verCode=" + verCode +
				", verName='" + verName + '\'' +
				", icon='" + icon + '\'' +
				", flags=" + flags +
				", sortLetters='" + sortLetters + '\'' +
				'}';
	}
}
