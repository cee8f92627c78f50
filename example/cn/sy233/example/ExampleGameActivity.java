/*
 * Host activity that initialises the SDK with its key when created, then starts login or the user
 * centre on request, and receives the login results, which it only prints.
 */
package cn.sy233.example;

import android.app.Activity;
import android.os.Bundle;

import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.sdkcallback.ILoginCallback;

/**
 * A game's host part, and no more: init with its key, log in, open the user centre.
 */
public class ExampleGameActivity extends Activity implements ILoginCallback {
    public static final String GAME_KEY = "example-game-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs in onCreate, so it has run before login or openUserCenter can be called on a
        // created activity.
        SYAPI.init(this, GAME_KEY);
    }

    public void login() {
        // The activity is passed twice: as the host Activity and as the ILoginCallback that
        // receives loginSuccess, loginError and onLogout.
        SYAPI.login(this, this);
    }

    public void openUserCenter() {
        SYAPI.startUserCenter(this);
    }

    @Override
    public void loginSuccess(String jsonObject) {
        System.out.println("game <- loginSuccess " + jsonObject);
    }

    @Override
    public void onLogout() {
        System.out.println("game <- onLogout");
    }

    @Override
    public void loginError(int code, String msg) {
        System.out.println("game <- loginError " + code + " " + msg);
    }
}
