/*
 * Keeps one shared instance holding the open record's user name and a signed-in flag;
 * AccessToken.getCivilId returns this user name when it is non-null and non-empty, and the refresh
 * token otherwise.
 */
package om.gov.moh.phr.models;

import java.io.Serializable;

public class AppCurrentUser implements Serializable {

    private static final AppCurrentUser INSTANCE = new AppCurrentUser();

    public static AppCurrentUser getInstance() {

        return INSTANCE;
    }

    private String userName;
    private boolean loggedIn;

    public String getUserName() {

        return userName;
    }

    public void setUserName(String userName) {

        this.userName = userName;
    }

    public void setLoggedIn(boolean loggedIn) {

        this.loggedIn = loggedIn;
    }

}
