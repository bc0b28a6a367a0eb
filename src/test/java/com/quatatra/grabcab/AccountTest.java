/*
 * Drives the account screens under Robolectric against the server that the AppTest base exposes as
 * server and post. Each test launches a screen, types and clicks, then follows the activity it
 * started. Results are checked in three places: toasts, the app's private preferences, and the
 * server itself, by logging in again with the md5 of a password or by reading an e-mail's social
 * tag. The helpers below come in two kinds: some peek at started activities without consuming
 * them, and some idle the looper while network replies arrive.
 */
package com.quatatra.grabcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.navigation.NavigationView;
import com.quatatra.grabcab.view.ForgetPassword;
import com.quatatra.grabcab.view.Login;
import com.quatatra.grabcab.view.Register;
import com.quatatra.grabcab.view.UpdateProfile;
import com.quatatra.grabcab.view.UserInformation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Account jobs: log in, register (also from Facebook's answer), forgotten password, profile, photo, language, log out. */
public class AccountTest extends AppTest {

    /**
     * Opens one of the app's private preference files by name; the tests read "userInformation",
     * "language" and "ProfilePhoto" to see what a screen stored.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String str(int id) {
        return app.getString(id);
    }

    /**
     * Only peeks, so the intent stays queued for a later follow(a); a null result is how tests
     * assert that a screen started nothing and stayed put.
     */
    private static String nextClass(Activity a) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits until a has started an activity and returns its class name. */
    private static String waitStarted(Activity a) {
        // Polls instead of checking once because the app starts its next screen only after the
        // server's reply has been handled on the looper.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return nextClass(a);
    }

    /** Lets the looper and the network run a while: what was sent would have been answered. */
    private static void settle() {
        // The deadline is wall-clock time, so background network threads really get about 400 ms,
        // while the main looper advances in 10 ms steps to run their callbacks. It is used where a
        // test must prove that nothing happened, since there is no toast or start to wait for.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Fills fields by position: name, email, phone, password, confirmation. Passing fewer than
     * five leaves the rest empty. Each call launches a fresh Register, and toasts are reset before
     * the click so that toast() reads only this attempt's message.
     */
    private Register register(String... fields) {
        Register r = launch(Register.class);
        int[] ids = {R.id.name, R.id.email, R.id.phoneNumber, R.id.password, R.id.passwordComfirm};
        for (int i = 0; i < fields.length; i++) type(r, ids[i], fields[i]);
        ShadowToast.reset();
        click(r, R.id.register);
        return r;
    }

    /**
     * Fires the menu item directly, without opening the drawer, then idles so that the activity it
     * starts can be followed.
     */
    private Activity drawerItem(Dashboard dash, int item) {
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return follow(dash);
    }

    /**
     * The drawable's source resource id as recorded by Robolectric, which lets icons be compared
     * with R.drawable constants.
     */
    private static int resIdOf(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void logInByMailOpensTheDashboardWithTheUsersName() {
        Login login = launch(Login.class);
        click(login, R.id.login);
        Activity mail = follow(login);
        assertTrue(mail instanceof LoginMail);
        type(mail, R.id.emailLogin, EMAIL);
        type(mail, R.id.passwordLogin, PASSWORD);
        click(mail, R.id.login);
        // waitStarted leaves the intent queued, so follow(mail) below can still open the
        // Dashboard.
        assertEquals(Dashboard.class.getName(), waitStarted(mail));
        SharedPreferences user = prefs("userInformation");
        // An empty tokenDevise marks a logged-in user; a failed login leaves the key absent
        // (null), as checked in the next test.
        assertEquals("", user.getString("tokenDevise", null));
        assertEquals("Demo Rider", user.getString("name", null));
        assertEquals("+212611111111", user.getString("phone", null));
        assertEquals(EMAIL, user.getString("email", null));
        Dashboard dash = (Dashboard) follow(mail);
        NavigationView nav = dash.findViewById(R.id.nav_view);
        // The drawer header shows the name that the login response stored.
        assertEquals("Demo Rider", ((TextView) nav.getHeaderView(0).findViewById(R.id.userNameSignIn)).getText().toString());
    }

    @Test
    public void logInByMailRefusesEmptyFieldsAndAWrongPassword() {
        LoginMail mail = launch(LoginMail.class);
        type(mail, R.id.emailLogin, EMAIL);
        // Only the e-mail is filled, so the screen's own check refuses; no dialog appearing shows
        // that no request went out.
        click(mail, R.id.login);
        assertEquals(str(R.string.please_enter_username_and_password), toast());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        ShadowToast.reset();
        type(mail, R.id.passwordLogin, "demo12345");
        click(mail, R.id.login);
        // This time the request reaches the server, and its refusal text is shown as is.
        waitToast();
        assertEquals("Wrong password", toast());
        assertNull(nextClass(mail));
        assertFalse(mail.isFinishing());
        assertNull(prefs("userInformation").getString("tokenDevise", null));
    }

    @Test
    public void registerFromLogInByMailOpensTheDashboard() {
        LoginMail mail = launch(LoginMail.class);
        click(mail, R.id.createAccount);
        Activity r = follow(mail);
        assertTrue(r instanceof Register);
        type(r, R.id.name, "Sara Idrissi");
        type(r, R.id.email, "sara@example.com");
        type(r, R.id.phoneNumber, "0612345678");
        type(r, R.id.password, "Secret12");
        type(r, R.id.passwordComfirm, "Secret12");
        click(r, R.id.register);
        assertEquals(Dashboard.class.getName(), waitStarted(r));
        // On success the app toasts and starts the Dashboard, then stores the account as it was
        // typed.
        assertEquals(str(R.string.success), toast());
        SharedPreferences user = prefs("userInformation");
        assertEquals("", user.getString("tokenDevise", null));
        assertEquals("Sara Idrissi", user.getString("name", null));
        assertEquals("0612345678", user.getString("phone", null));
        assertEquals("sara@example.com", user.getString("email", null));
        // socialOf gives "" for a plain account, "facebook" for one registered from Facebook's
        // answer, and null for an e-mail the server does not know.
        assertEquals("", server.socialOf("sara@example.com"));
        // A direct login with md5("Secret12") succeeding shows the account exists with that
        // password on the server.
        assertEquals("success", post("/login", "email=sara@example.com&password=" + md5("Secret12") + "&token=x"));
    }

    @Test
    public void registerChecksItsFieldsAndShowsTheServersRefusal() {
        String mail = "sara@example.com";
        // The empty phone fails the required-fields check. Each later call breaks exactly one
        // rule: e-mail format, a password lacking capitals, a mismatched confirmation, and a
        // two-letter name. Each gets the generic toast plus an error on the offending field.
        register("Sara", mail, "", "Secret12", "Secret12");
        assertEquals(str(R.string.please_enter_all_required_fileds), toast());
        Register r = register("Sara", "sara@example", "0612345678", "Secret12", "Secret12");
        assertEquals(str(R.string.Some_fields_contain_errors), toast());
        assertEquals(str(R.string.email_must_be_example), ((EditText) r.findViewById(R.id.email)).getError().toString());
        r = register("Sara", mail, "0612345678", "secret12", "secret12");
        assertEquals(str(R.string.Some_fields_contain_errors), toast());
        assertEquals(str(R.string.Password_must_contains_numbers_and_small_and_capital_letters_and_longer_than_6_characters),
                ((EditText) r.findViewById(R.id.password)).getError().toString());
        r = register("Sara", mail, "0612345678", "Secret12", "Secret13");
        assertEquals(str(R.string.Some_fields_contain_errors), toast());
        assertEquals(str(R.string.Password_and_confirm_password_do_not_match),
                ((EditText) r.findViewById(R.id.passwordComfirm)).getError().toString());
        r = register("Sa", mail, "0612345678", "Secret12", "Secret12");
        assertEquals(str(R.string.Some_fields_contain_errors), toast());
        assertNotNull(((EditText) r.findViewById(R.id.name)).getError());
        // After letting the network run, there is still no dialog and no server record of the
        // e-mail, so none of the five refused forms was sent.
        settle();
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
        assertNull(server.socialOf(mail));

        // This form is valid but reuses EMAIL, so the refusal comes from the server: no screen is
        // started and no token is saved.
        r = register("Someone", EMAIL, "0612345678", "Secret12", "Secret12");
        waitToast();
        assertEquals("This e-mail is already registered", toast());
        assertNull(nextClass(r));
        assertNull(prefs("userInformation").getString("tokenDevise", null));
    }

    @Test
    public void facebooksAnswerOpensRegisterWhichRegistersASocialAccount() throws Exception {
        Login login = launch(Login.class);
        assertTrue(login.findViewById(R.id.login_button) instanceof LoginButton);
        assertTrue(launch(LoginMail.class).findViewById(R.id.login_button) instanceof LoginButton);

        // Facebook's profile reply is simulated by calling the private getData reflectively. A
        // null reply toasts "Error" and stays put; an object with a name and an e-mail opens
        // Register prefilled with both.
        Method getData = Login.class.getDeclaredMethod("getData", JSONObject.class);
        getData.setAccessible(true);
        getData.invoke(login, (Object) null);   // the profile request failed
        assertEquals("Error", toast());
        assertNull(nextClass(login));
        getData.invoke(login, new JSONObject().put("name", "Nadia Fb").put("email", "nadia@example.com"));
        Activity r = follow(login);
        assertTrue(r instanceof Register);
        assertEquals("Nadia Fb", text(r, R.id.name));
        assertEquals("nadia@example.com", text(r, R.id.email));
        type(r, R.id.phoneNumber, "0698765432");
        type(r, R.id.password, "Secret12");
        type(r, R.id.passwordComfirm, "Secret12");
        click(r, R.id.register);
        assertEquals(Dashboard.class.getName(), waitStarted(r));
        // Registering from that prefilled form tags the server account with "facebook".
        assertEquals("facebook", server.socialOf("nadia@example.com"));
        assertEquals("Nadia Fb", prefs("userInformation").getString("name", null));
    }

    @Test
    public void forgottenPasswordAsksTheServerForTheBoundUser() {
        LoginMail mail = launch(LoginMail.class);
        click(mail, R.id.forgetPassword);
        Activity forget = follow(mail);
        assertTrue(forget instanceof ForgetPassword);
        // The request carries no typed e-mail. Before any login the server finds no account for
        // the device; after the direct /login below, sent with the same empty token the app
        // stores, the same click succeeds.
        click(forget, R.id.forgetPasswordBtn);
        waitToast();
        assertEquals("No account is linked to this device", toast());

        ShadowToast.reset();
        assertEquals("success", post("/login", "email=" + EMAIL + "&password=" + md5(PASSWORD) + "&token="));
        click(forget, R.id.forgetPasswordBtn);
        waitToast();
        assertEquals(str(R.string.please_check_your_email), toast());
    }

    @Test
    public void profileShowsAndSavesNamePhoneAndPassword() {
        loggedIn();
        Dashboard dash = launch(Dashboard.class);
        Activity info = drawerItem(dash, R.id.myAccount);
        assertTrue(info instanceof UserInformation);
        assertEquals("Demo Rider", text(info, R.id.usernameInfo));
        assertEquals("+212611111111", text(info, R.id.phoneNumberInfo));
        assertEquals(EMAIL, text(info, R.id.eamilUserInfo));
        // Each edit button is clicked before its field is typed into; the save then sends the
        // name, phone and password changes together.
        click(info, R.id.editUsername);
        type(info, R.id.usernameInfo, "Demo Renamed");
        click(info, R.id.editPhoneNumber);
        type(info, R.id.phoneNumberInfo, "+212622222222");
        click(info, R.id.editPassword);
        type(info, R.id.oldPassword, PASSWORD);
        type(info, R.id.password, "Newpass9");
        type(info, R.id.passwordConfirmEd, "Newpass9");
        click(info, R.id.saveCanhge);
        assertEquals(Dashboard.class.getName(), waitStarted(info));
        assertEquals(str(R.string.success), toast());
        assertEquals("Demo Renamed", prefs("userInformation").getString("name", null));
        assertEquals("+212622222222", prefs("userInformation").getString("phone", null));
        // The new password now logs in, so it was saved on the server.
        assertEquals("success", post("/login", "email=" + EMAIL + "&password=" + md5("Newpass9") + "&token="));
    }

    @Test
    public void profileRulesAndAWrongOldPassword() {
        loggedIn();
        UserInformation info = launch(UserInformation.class);
        click(info, R.id.editPassword);
        type(info, R.id.oldPassword, "Wrong123");
        // Errors appear while typing, before any save: a weak password first, then a confirmation
        // that differs.
        type(info, R.id.password, "weak");
        assertEquals(str(R.string.Password_must_contains_numbers_and_small_and_capital_letters_and_longer_than_6_characters),
                ((EditText) info.findViewById(R.id.password)).getError().toString());
        type(info, R.id.password, "Newpass9");
        type(info, R.id.passwordConfirmEd, "Newpass8");
        assertEquals(str(R.string.Password_and_confirm_password_do_not_match),
                ((EditText) info.findViewById(R.id.passwordConfirmEd)).getError().toString());
        type(info, R.id.oldPassword, PASSWORD);
        click(info, R.id.saveCanhge);                 // the mistyped confirmation is not sent
        settle();
        // Logging in with the old password still works, so nothing changed.
        assertEquals("success", post("/login", "email=" + EMAIL + "&password=" + md5(PASSWORD) + "&token="));
        type(info, R.id.oldPassword, "Wrong123");
        type(info, R.id.passwordConfirmEd, "Newpass9");
        // With the confirmation now matching, the request reaches the server, which refuses the
        // wrong old password; the screen stays and the password is unchanged.
        click(info, R.id.saveCanhge);
        waitToast();
        assertEquals("The old password is wrong", toast());
        assertNull(nextClass(info));
        assertEquals("success", post("/login", "email=" + EMAIL + "&password=" + md5(PASSWORD) + "&token="));
    }

    @Test
    public void aPickedPhotoShowsOnTheProfileAndInTheDrawer() throws Exception {
        loggedIn();
        // A 37×23 solid PNG lets the shown bitmap be recognised by its size instead of by a
        // resource id.
        File png = File.createTempFile("photo", ".png");
        png.deleteOnExit();
        BufferedImage img = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 37; x++) for (int y = 0; y < 23; y++) img.setRGB(x, y, 0xCC2020);
        ImageIO.write(img, "png", png);

        // Controllers are built by hand rather than launched so the lifecycle can be stepped. The
        // Dashboard stops under UserInformation, and UserInformation pauses under UpdateProfile;
        // both are brought back later so the stored photo is shown.
        ActivityController<Dashboard> dashCtl = Robolectric.buildActivity(Dashboard.class).setup().visible();
        Dashboard dash = dashCtl.get();
        ImageView header = ((NavigationView) dash.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.userImageProfile);
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.myAccount, 0);
        dashCtl.pause().stop();
        ActivityController<UserInformation> infoCtl =
                Robolectric.buildActivity(UserInformation.class, shadowOf(dash).getNextStartedActivity()).setup().visible();
        UserInformation info = infoCtl.get();
        ImageView photo = info.findViewById(R.id.imageViewUser);
        // Before any pick, the profile shows the default drawable.
        assertEquals(R.drawable.default_user, resIdOf(photo.getDrawable()));
        photo.performClick();
        infoCtl.pause();
        Activity up = follow(info);
        assertTrue(up instanceof UpdateProfile);
        click(up, R.id.choosePhoto);
        // Choosing a photo opens a chooser with no target component; the test answers it with the
        // PNG's file URI, and the screen stores the photo under "imagePreferance".
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertNotEquals("", prefs("ProfilePhoto").getString("imagePreferance", ""));
        click(up, R.id.doneUpdateProfile);
        assertTrue(up.isFinishing());

        // The photo is checked only after UserInformation resumes, and the drawer header only
        // after the Dashboard restarts, resumes and idles.
        infoCtl.resume();
        assertPhoto(photo);
        infoCtl.pause().stop().destroy();
        dashCtl.restart().resume();
        idle();
        assertPhoto(header);
    }

    /**
     * Only the size is compared, so this passes for any bitmap of 37×23.
     */
    private static void assertPhoto(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        assertEquals(37, b.getWidth());
        assertEquals(23, b.getHeight());
    }

    @Test
    public void arabicChosenOnTheProfileAppliesToTheScreensBuiltAfterwards() {
        loggedIn();
        UserInformation info = launch(UserInformation.class);
        click(info, R.id.changeLanguage);
        Spinner spinner = info.findViewById(R.id.spinnerChangeLanguage);
        // Idling before and after setSelection gives the spinner time to report the pick. Position
        // 1 stores "ar" and position 0 stores "en".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("ar", prefs("language").getString("lan", null));
        // Only screens launched after the change are checked. In Arabic their titles are
        // translated and the up icon becomes ic_arrow_forward.
        assertScreen(launch(Register.class), "إنشاء حساب", R.drawable.ic_arrow_forward);
        assertScreen(launch(ForgetPassword.class), "نسيت كلمة المرور", R.drawable.ic_arrow_forward);

        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("en", prefs("language").getString("lan", null));
        // Switching back restores English text and the back_button_image icon.
        assertScreen(launch(Register.class), "Create an account", R.drawable.back_button_image);
    }

    private static void assertScreen(Activity a, String title, int upArrow) {
        // Any activity that is not a Register is assumed to be ForgetPassword and is looked up by
        // its toolbar id.
        Toolbar bar = a.findViewById(a instanceof Register ? R.id.register_toolbar : R.id.forget_password_toolbar);
        assertEquals(title, bar.getTitle().toString());
        assertEquals(upArrow, resIdOf(bar.getNavigationIcon()));
    }

    @Test
    public void logOutClearsTheUserAndTheNextStartGoesToLogin() {
        loggedIn();
        UserInformation info = launch(UserInformation.class);
        click(info, R.id.logotLinear);
        // Logging out empties the whole "userInformation" file and starts Login, which itself
        // starts nothing.
        assertTrue(prefs("userInformation").getAll().isEmpty());
        assertEquals(Login.class.getName(), nextClass(info));
        Activity login = follow(info);
        assertNull("stays on Login", nextClass(login));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A fresh start through the launcher intent, idled for 2.5 s, moves from the splash screen
        // to Login because no user is stored.
        SplashActivity splash = launch(SplashActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Login.class.getName(), nextClass(splash));
    }
}
