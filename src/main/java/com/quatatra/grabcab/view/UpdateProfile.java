/*
 * Lets the user pick an image through the system content picker. It shrinks the image so its
 * longest side is at most MAX_SIDE pixels, re-encodes it as JPEG and saves the Base64 text in
 * preferences as soon as the pick returns. onCreate shows the stored photo or a default, and both
 * the image and the choose button start the picker. onActivityResult handles the result through
 * loadScaled. The done button only closes the screen, since saving has already happened.
 */
package com.quatatra.grabcab.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a profile photo with the system picker and stores it Base64 (flag DEFAULT) in preferences
 * "ProfilePhoto" under "imagePreferance", where Dashboard and UserInformation read it.
 */
public class UpdateProfile extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /** Longest side of the stored photo, so that it stays small in the preferences. */
    private static final int MAX_SIDE = 512;

    private String lan = "en";
    private ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        ChangeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_update_profile);

        Toolbar toolbar = findViewById(R.id.update_profile_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.profile_title) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(lan.equals("en") ? R.drawable.back_button_image : R.drawable.ic_arrow_forward);
        upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        profileImage = findViewById(R.id.updateProfileImage);
        String stored = getSharedPreferences("ProfilePhoto", MODE_PRIVATE).getString("imagePreferance", "");
        // No stored photo, or text that doesn't decode to an image, shows the default picture.
        Bitmap current = stored.equals("") ? null : decodeBase64(stored);
        if (current != null) {
            profileImage.setImageBitmap(current);
        } else {
            profileImage.setImageResource(R.drawable.default_user);
        }

        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        };
        profileImage.setOnClickListener(pick);
        findViewById(R.id.choosePhoto).setOnClickListener(pick);
        findViewById(R.id.doneUpdateProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_choose_photo)), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a result without a URI leaves the stored
        // photo as it is.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = loadScaled(data.getData());
        if (bitmap == null) {
            Toast.makeText(this, R.string.profile_photo_error, Toast.LENGTH_LONG).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 keeps the stored text small; Base64.DEFAULT matches the flag that
        // decodeBase64 uses when reading it back.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        String encoded = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        // commit writes synchronously, so the new photo is already saved before this screen can
        // finish and another screen reloads it.
        getSharedPreferences("ProfilePhoto", MODE_PRIVATE).edit().putString("imagePreferance", encoded).commit();
        profileImage.setImageBitmap(bitmap);
        // RESULT_OK tells a caller that started this screen for a result that the photo changed.
        setResult(RESULT_OK);
        Toast.makeText(this, R.string.profile_photo_saved, Toast.LENGTH_SHORT).show();
    }

    /** Decodes the picked image, subsampled so that its longest side is about MAX_SIDE. */
    private Bitmap loadScaled(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels; the stream it
            // consumed is then reopened for the real decode.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved side would still be at least MAX_SIDE. A
            // 4000x3000 image gives 2 (2000), then 4 (1000), and stops at 4 because 4000/8 = 500
            // is below 512, so about 1000x750 is decoded.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Subsampling uses only powers of two, so the decoded image can still exceed MAX_SIDE:
            // the 1000x750 bitmap is scaled by 512/1000 to 512x384, and an 800-pixel side goes
            // straight to 512. Images at or below 512 are kept as decoded.
            if (side > MAX_SIDE) {
                float scale = (float) MAX_SIDE / side;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            // A URI that can't be opened or read gives null, which onActivityResult reports with a
            // toast.
            return null;
        }
    }

    /**
     * Returns null for text that isn't valid Base64 and, through decodeByteArray, for bytes that
     * aren't an image.
     */
    private static Bitmap decodeBase64(String input) {
        try {
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
