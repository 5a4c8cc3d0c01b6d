/*
 * Sets up process-wide state when the app starts. It fills the static shortcuts to the instance,
 * context and display metrics, then the Parse client with its subclasses and local datastore. Last
 * come the favorites of a user already logged in and the chat LiveQuery connection.
 */
package org.peltevia.yicihuiyou;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseObject;

import org.peltevia.TcApplication;
import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.utils.ChatManager;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.LoginUtils;

import okhttp3.OkHttpClient;

public class App extends TcApplication {

    public static App instance;
    public static Context context;
    public static float density;
    public static int screenWidth;
    /** Glyph height, in pixels, that decoded handwritten poems are scaled to. */
    public static Float decodeGlyphHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Takes the inherited baseSize; readers of decodeGlyphHeight see it only once onCreate has
        // run.
        decodeGlyphHeight = baseSize;

        // Subclasses are registered before Parse.initialize, as the Parse SDK expects, so queries
        // return MyUser, Poetry and the rest instead of plain ParseObjects.
        ParseObject.registerSubclass(MyUser.class);
        ParseObject.registerSubclass(Poetry.class);
        ParseObject.registerSubclass(Comment.class);
        ParseObject.registerSubclass(Category.class);
        ParseObject.registerSubclass(Chat.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        // This runs after initialize because the logged-in check and the current user come from
        // the Parse client.
        if (LoginUtils.isLoggedIn()) {
            FavoriteManager.getInstance().loadFavorites((MyUser) MyUser.getCurrentUser());
        }
        ChatManager.getInstance().initLiveQuery(new OkHttpClient.Builder());
    }
}
