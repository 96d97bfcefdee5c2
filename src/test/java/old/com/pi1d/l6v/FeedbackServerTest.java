package old.com.pi1d.l6v;

import static org.junit.Assert.assertEquals;

import old.com.pi1d.l6v.addgame.ApiUrls;
import old.com.pi1d.l6v.addgame.ContentCipher;
import old.com.pi1d.l6v.addgame.OkNetUtil;
import old.com.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's server host names reach the stub server (hosts file + trust store in surefire's argLine).
 * The feedback itself is sent through FeedbackActivity in SettingsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackServerTest {
    @Test
    public void cipheredBodyIsDecodedAndKept() throws Exception {
        String pkg = "obb.pkg" + System.nanoTime();
        JSONObject body = new JSONObject().put("aid", "a1").put("obb_pkg_list", new JSONArray().put(pkg))
                .put("no_obb_pkg_list", new JSONArray());
        String reply = OkNetUtil.getInstance().postRequest(ContentCipher.encrypt(body.toString()), ApiUrls.pkgSyncUrl, null, true);
        assertEquals(1, new JSONObject(ContentCipher.decrypt(reply.trim())).getInt("code"));
        JSONArray kept = StubServer.kept("pkgobb_sync").get(StubServer.kept("pkgobb_sync").size() - 1).getJSONArray("obb_pkg_list");
        assertEquals(pkg, kept.getString(0));
    }
}
