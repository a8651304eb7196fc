/*
 * Answers a WebView's file chooser request with images or videos picked from storage or taken with
 * the camera. showMediaChooserIfSupported keeps only image and video accept types and stores the
 * WebView callback. On devices below API 30 without write storage permission, it asks for that
 * permission first, and the chooser then opens from the permission result; otherwise the chooser
 * opens directly. The chooser's result comes back to handleActivityResult, which hands the URIs to
 * the callback. The callback, filtered types and pending camera URI are shared state, set for each
 * request and cleared once it is answered.
 */
package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fi.selbenix.maggio.library.standalone.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public final class WebViewMediaUploadHelper {
    private final ActivityResultLauncher activityResultLauncher;
    private final Fragment fragment;
    /**
     * The WebView's pending callback; it is set to null right after each answer, so it is answered
     * at most once.
     */
    private ValueCallback<Uri[]> fileUploadCallback;
    private List<String> filteredAcceptTypes;
    /**
     * Prefixes an accept type must start with to be offered.
     */
    private final String[] webViewUploadSupportedMimeTypes;
    /**
     * MediaStore entry created for a camera capture before the chooser opens.
     */
    private Uri photoUploadUri;
    private final ActivityResultLauncher writePermissionLauncher;
    public static final int $stable = 8;

    public WebViewMediaUploadHelper(Fragment fragment) {
        this.fragment = fragment;
        this.webViewUploadSupportedMimeTypes = new String[]{"image/", "video/"};
        // Both launchers are registered in the constructor because AndroidX requires
        // registerForActivityResult to be called before the fragment is created, so the helper
        // must be built during fragment initialization.
        this.activityResultLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onActivityResultReceived(this, result));
        this.writePermissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> onWritePermissionResult(this, granted.booleanValue()));
    }

    private static final void onActivityResultReceived(WebViewMediaUploadHelper helper, ActivityResult result) {
        helper.handleActivityResult(result);
    }

    private final Intent cameraIntent(Context context) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // When no app handles image capture, the chooser offers no camera option.
        Intent handledIntent = intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
        if (handledIntent == null) {
            return null;
        }
        // An empty MediaStore image row is inserted and passed as the capture output, so the photo
        // lands at this URI and the camera result carries no data URI.
        Uri uriInsert = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra("output", uriInsert);
        this.photoUploadUri = uriInsert;
        return intent;
    }

    private final Intent chooserIntent(Intent cameraIntent, Intent contentSelectionIntent) {
        Intent intent = new Intent("android.intent.action.CHOOSER");
        intent.putExtra("android.intent.extra.INTENT", contentSelectionIntent);
        intent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.ui_web_view_media_upload));
        // The camera intent is offered as an extra chooser entry beside the content picker, and is
        // left out when it is null.
        intent.putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntent != null ? new Intent[]{cameraIntent} : new Intent[0]);
        return intent;
    }

    private final Intent contentSelectionIntent(List<String> acceptTypes) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        if (acceptTypes.size() <= 1) {
            intent.setType(acceptTypes.get(0));
            return intent;
        }
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", acceptTypes.toArray(new String[0]));
        return intent;
    }

    private final Resources getResources() {
        return this.fragment.getResources();
    }

    private final void handleActivityResult(ActivityResult result) {
        Uri[] pickedUris;
        // Any code other than RESULT_OK, such as a cancel, yields null, which tells the
        // WebView that no file was chosen.
        int resultCode = result.getResultCode();
        Intent dataIntent = result.getData();
        // A camera capture returns no data; the photo was written to the pre-inserted URI
        if (resultCode == Activity.RESULT_OK && (dataIntent == null || dataIntent.getDataString() == null)) {
            Uri uri = this.photoUploadUri;
            pickedUris = uri != null ? new Uri[]{uri} : null;
        } else if (resultCode != Activity.RESULT_OK || dataIntent == null || dataIntent.getDataString() == null) {
            pickedUris = null;
        } else {
            String dataString = dataIntent.getDataString();
            pickedUris = new Uri[]{Uri.parse(dataString)};
        }
        // The pre-inserted camera entry is removed when it is not the returned result.
        Uri pendingPhotoUri = this.photoUploadUri;
        // Example: after a gallery pick, pickedUris holds the gallery URI, which differs from the
        // camera entry, so that entry is deleted. After a cancel it is deleted too. After a
        // capture it matches and is kept and returned.
        if (pendingPhotoUri != null && (pickedUris == null || !pendingPhotoUri.equals(pickedUris[0]))) {
            Context context = this.fragment.getContext();
            if (context != null) {
                context.getContentResolver().delete(pendingPhotoUri, null, null);
            }
        }
        // State is cleared after every result, so a later request begins with no callback, types
        // or camera entry.
        this.photoUploadUri = null;
        ValueCallback<Uri[]> valueCallback = this.fileUploadCallback;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(pickedUris);
        }
        this.fileUploadCallback = null;
        this.filteredAcceptTypes = null;
    }

    /**
     * Returns true when a permission request was launched. In that case the chooser opens from the
     * permission result. On API 30 and up, or when permission is already granted, the caller
     * continues directly.
     */
    private final boolean requestWritePermissionIfNeededAndContinue(Context context) {
        // Build.VERSION_CODES.R is API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        this.writePermissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
        return true;
    }

    private final void showMediaChooser(Context context) {
        List<String> list = this.filteredAcceptTypes;
        if (list == null) {
            return;
        }
        // cameraIntent runs here, so each opening of the chooser may insert a new MediaStore entry
        // that handleActivityResult later keeps or deletes.
        Intent intentChooserIntent = chooserIntent(cameraIntent(context), contentSelectionIntent(list));
        this.activityResultLauncher.launch(intentChooserIntent);
    }

    private static final void onWritePermissionResult(WebViewMediaUploadHelper helper, boolean granted) {
        // If the fragment is detached or permission is denied, the pending callback is answered
        // with null. After a denial a long toast is shown.
        Context context = helper.fragment.getContext();
        if (context != null) {
            if (granted) {
                helper.showMediaChooser(context);
                return;
            } else {
                Toast.makeText(context, helper.getResources().getString(R.string.ui_web_view_media_upload_permission_not_granted), Toast.LENGTH_LONG).show();
            }
        }
        ValueCallback<Uri[]> valueCallback = helper.fileUploadCallback;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        helper.fileUploadCallback = null;
        helper.filteredAcceptTypes = null;
    }

    public final boolean showMediaChooserIfSupported(Context context, ValueCallback<Uri[]> fileUploadCallback, WebChromeClient.FileChooserParams params) {
        // A callback left over from an earlier request is answered with null before it is
        // replaced.
        ValueCallback<Uri[]> valueCallback = this.fileUploadCallback;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        this.fileUploadCallback = null;
        List<String> listFilter = null;
        if (params != null) {
            String[] acceptTypes = params.getAcceptTypes();
            if (acceptTypes != null) {
                ArrayList<String> supportedTypes = new ArrayList<>();
                for (String typeString : acceptTypes) {
                    for (String prefix : this.webViewUploadSupportedMimeTypes) {
                        if (StringsKt.startsWith(typeString, prefix, false)) {
                            supportedTypes.add(typeString);
                            break;
                        }
                    }
                }
                if (!supportedTypes.isEmpty()) {
                    listFilter = supportedTypes;
                }
            }
        }
        // With no supported type, or with null params, false is returned and the new callback is
        // not stored.
        if (listFilter == null || listFilter.isEmpty()) {
            return false;
        }
        this.filteredAcceptTypes = listFilter;
        this.fileUploadCallback = fileUploadCallback;
        // From here on true is returned: this helper now holds the callback and answers it after
        // the chooser or permission flow.
        if (requestWritePermissionIfNeededAndContinue(context)) {
            return true;
        }
        showMediaChooser(context);
        return true;
    }
}
