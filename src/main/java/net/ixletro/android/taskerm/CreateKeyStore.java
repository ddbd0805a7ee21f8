package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.helper.edit.CallbackHelper;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

/**
 * Asks for the certificate's password and owner, has App Factory make a keystore with them and
 * keeps it as the user keystore, which app export signs with.
 */
public class CreateKeyStore extends Activity implements ResultCallback {

    private static final int REQUEST_CREATE = 1;
    private static final int REQUEST_PERMISSIONS = 12;
    /** The password KeystoreUtil opens the user keystore with. */
    private static final String KEYSTORE_PASSWORD = "bl^!)*(!*{a";
    /** Keytool's shortest password. */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final String APP_FACTORY_PACKAGE = "net.ixletro.android.appfactory";

    private CallbackHelper helper;
    private EditText passwordText, nameText, unitText, organisationText, cityText, stateText, countryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        helper = new CallbackHelper(this);
        setTitle(ResourceStrings.getFormattedString(this, R.string.ml_create_keystore));

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        passwordText = addField(form, ResourceStrings.getFormattedString(this, R.string.pl_password),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        nameText = addField(form, "Your Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        unitText = addField(form, "Organisational Unit", InputType.TYPE_CLASS_TEXT);
        organisationText = addField(form, "Organisation", InputType.TYPE_CLASS_TEXT);
        cityText = addField(form, "City", InputType.TYPE_CLASS_TEXT);
        stateText = addField(form, "State", InputType.TYPE_CLASS_TEXT);
        countryText = addField(form, "Country Code", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        countryText.setText(KeystoreUtil.getCountryCode(getResources()));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(ResourceStrings.getFormattedString(this, R.string.button_label_cancel));
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setText(ResourceStrings.getFormattedString(this, R.string.button_label_ok));
        ok.setOnClickListener(v -> create());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        form.addView(buttons);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText addField(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        form.addView(field);
        return field;
    }

    private static String textOf(EditText field) {
        return field.getText().toString().trim();
    }

    private void create() {
        final String password = textOf(passwordText);
        final String country = textOf(countryText).toUpperCase();
        if (password.length() < MIN_PASSWORD_LENGTH) {
            passwordText.setError("At least " + MIN_PASSWORD_LENGTH + " characters");
            return;
        }
        if (TextUtils.isEmpty(textOf(nameText))) {
            nameText.setError("Required");
            return;
        }
        if (country.length() != 2) {
            countryText.setError("Two letters, such as US");
            return;
        }
        if (!AppFactoryExporter.isAppFactoryInstalled(this)) {
            Toast.makeText(this, ResourceStrings.getFormattedString(this, R.string.app_factory_name) + " isn't installed", Toast.LENGTH_LONG).show();
            BluetoothCompat.openMarketListing(this, APP_FACTORY_PACKAGE);
            return;
        }
        helper.withPermissions(
                PermissionRequester.forStoragePermissions(this, REQUEST_PERMISSIONS),
                () -> startActivityForResult(KeystoreUtil.createKeystoreIntent(this, KEYSTORE_PASSWORD, password,
                        textOf(nameText), textOf(unitText), textOf(organisationText), textOf(cityText),
                        textOf(stateText), country), REQUEST_CREATE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CREATE)
            return;
        if (KeystoreUtil.importKeystoreResult(this, resultCode, data, KeystoreUtil.getUserKeystoreFile(this).getName())) {
            KeystoreUtil.backupToFactory(this);
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK)
            Logger.logError("CreateKeyStore", "couldn't store the keystore that App Factory made");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResult(PermissionRequester requester, MessageError error) {
    }

    @Override
    protected void onDestroy() {
        helper.onDestroy();
        super.onDestroy();
    }
}
