/*
 * Process-wide holder for the current session. onCreate stores the instance in a static field,
 * then initializes the image loader with its default configuration and registers the FontAwesome
 * icon font used by the toolbar back icons. The user, login way and edit handler are plain
 * in-memory fields with no persistence, so they last only as long as the process.
 */
package com.teltero.mcshippingnews;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teltero.mcshippingnews.model.UserInfo;
import com.teltero.mcshippingnews.user.MeOnlineActivity;

/**
 * Holds the logged-in user and the way they logged in, and sets up the image loader and the icon
 * font every screen uses.
 */
public class AgentApplication extends Application {
    /**
     * Null until onCreate has run; callers of getInstance rely on the application having been
     * created first.
     */
    private static AgentApplication instance;

    /**
     * Null means nobody is logged in; the bottom tabs and the comment screens branch on this.
     */
    private UserInfo userInfo;
    private int loginWay;
    private MeOnlineActivity.PersonalEditHandler personalEditHandler;

    public static AgentApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Iconify.with(new FontAwesomeModule());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getLoginWay() {
        return loginWay;
    }

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public MeOnlineActivity.PersonalEditHandler getPersonalEditHandler() {
        return personalEditHandler;
    }

    public void setPersonalEditHandler(MeOnlineActivity.PersonalEditHandler personalEditHandler) {
        this.personalEditHandler = personalEditHandler;
    }
}
