package ru.dalvenia.patnashki;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * класс для установления соединения с API сервис Google Play
 * <p>
 * Connects to the Play Games API and runs the sign-in resolution flow. The context must be an
 * Activity, because it is cast to one for resolution and dialogs.
 */
public class GoogleApiHelper implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GoogleApiHelper";
    private static int RC_SIGN_IN = 9001;
    boolean signIn;
    SingletonGoogleApi mSingletonGoogleApi;

    GoogleApiClient mGoogleApiClient;
    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;
    private boolean mAutoStartSignInflow = true;

    //контекст вызвавшей активити
    private Context contextActivity;


    public GoogleApiHelper(Context context) {
        contextActivity = context;
        buildGoogleApiClient();
        mSingletonGoogleApi = SingletonGoogleApi.get(context);
        // Auto sign-in on the first failure happens only if the stored flag says the user signed
        // in before.
        mAutoStartSignInflow = signIn = mSingletonGoogleApi.isSignIn();
    }

    /**
     * Метод возвращает google api client  для доступа к поиграм и другим сервисам google play
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void connect() {
        // Connects only while the stored per-activity sign-in flag is set.
        if ((mGoogleApiClient != null) && mSingletonGoogleApi.isSignInEachActivity()) {
            Log.d(TAG, "Try to connect");
            mGoogleApiClient.connect();
        }
    }

    public void disconnect() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public boolean isConnected() {
        return (mGoogleApiClient != null) ? mGoogleApiClient.isConnected() : false;
    }

    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(contextActivity, this, this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reconnected immediately.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // While a resolution activity is running, further failures are ignored.
        if (mResolvingConnectionFailure) {
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInflow) {
            // The flags are cleared first, so auto sign-in is tried once per helper. If no
            // resolution starts, the resolving flag is reset so the next failure is handled.
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure.
            if (!resolveConnectionFailure((Activity) contextActivity, mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, contextActivity.getString(R.string.sign_in_error))) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    /**
     * Обработка результата активити, запущенной для разрешения ошибки соединения
     *
     * @param requestCode
     * @param resultCode
     *
     * @param resultOk
     */
    public void onResult(int requestCode, int resultCode, int resultOk) {

        // resultOk is supplied by the caller. Success reconnects, and any other result shows the
        // error dialog.
        if (requestCode == RC_SIGN_IN) {

            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == resultOk) {
                mGoogleApiClient.connect();

            } else {
                Log.d(TAG, "onResult: " + resultCode);
                showErrorConnection((Activity) contextActivity, requestCode, resultCode);
            }
        }

    }

    private void showErrorConnection(Activity activity, int request, int actResp) {
        if (activity == null) {

            Log.e(TAG, "*** No Activity. Can't show failure dialog!");
        } else {
            String textError;
            // Every branch yields the same text.
            switch (actResp) {
                case 10005:
                    Log.d(TAG, "LeftRoomCode");
                    textError = contextActivity.getString(R.string.sign_in_error);
                    break;
                case 10006:
                    textError = contextActivity.getString(R.string.sign_in_error);
                    break;
                default:
                    textError = contextActivity.getString(R.string.sign_in_error);
                    break;
            }
            final Dialog alertDialog = new Dialog(contextActivity);
            alertDialog.setContentView(R.layout.dialog_error);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ((TextView) alertDialog.findViewById(R.id.text_dialog_error)).setText(textError);
            alertDialog.findViewById(R.id.okay_dialog_error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            alertDialog.findViewById(R.id.no_dialog_error).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "No" stores the signed-out state. Any dismissal clears the per-activity
                    // flag, so connect() does nothing afterwards.
                    mSingletonGoogleApi.setSignIn(false);
                    alertDialog.cancel();
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSingletonGoogleApi.setSignInEachActivity(false);
                }
            });
            alertDialog.show();
        }
    }


    /**
     * Метод устанавливает состоит ли пользователь в играх гугла. Хранит это в SharedPreferences
     */
    public void setSignIn(boolean signIn) {
        mSingletonGoogleApi.setSignIn(signIn);
    }

    //сигнализирует, что произошло нажатие на кнопку входа
    public void setSignInClicked(boolean signInClicked) {
        mSignInClicked = signInClicked;
    }

    /**
     * метод разрешает ошибки соединения, возвращает true, если запущено разрешение ошибки
     */
    private boolean resolveConnectionFailure(Activity activity,
                                             GoogleApiClient client, ConnectionResult result,
                                             int requestCode, String fallbackErrorMessage) {

        // Returns true only when a resolution activity was started. Showing the Play Services
        // dialog or the fallback alert returns false.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect();
                return false;
            }
        } else {
            // not resolvable... so show an error message
            int errorCode = result.getErrorCode();
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode);
            if (dialog != null) {
                dialog.show();
            } else {
                // no built-in dialog: show the fallback error message
                showAlert(activity, fallbackErrorMessage);
                return false;
            }
        }
        return false;
    }

    public static void showAlert(Activity activity, String message) {
        (new AlertDialog.Builder(activity)).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }
}
