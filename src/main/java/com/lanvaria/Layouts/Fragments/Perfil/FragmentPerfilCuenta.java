/*
 * Builds the account profile screen for a signed-in user. onCreateView wires each menu entry to
 * onClick, which opens an alert or a full-screen Dialog for each section: reservations, products,
 * lessons, memberships, debts, payments, QR code and profile editing. Most section dialogs start
 * web-service getters that fill their RecyclerViews, and tab buttons inside the reservations,
 * memberships, debts and payments dialogs restyle themselves and switch which list is visible. A
 * new profile photo comes from showOptions through the camera or gallery, returns in
 * onActivityResult, and is scaled, JPEG-encoded as Base64 and uploaded. Fields set in onCreateView
 * (ids, fonts, activity, fragment manager) are shared by every dialog, mPath carries the camera
 * file path between calls, and four boolean flags limit repeat fetches while one debts or payments
 * dialog is open.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.WriterException;
import com.lanvaria.Constants.Info;
import com.lanvaria.Functionality.CircleTransform;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Layouts.Fragments.FragmentStop;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Getters.GetNearbyMyReserves;
import com.lanvaria.WebServices.Getters.GetPreviousMyReserves;
import com.lanvaria.WebServices.Getters.GetRequestAllUserInfo;
import com.lanvaria.WebServices.Getters.GetUserUnpaidLessons;
import com.lanvaria.WebServices.Getters.GetUserUnpaidsLessons;
import com.lanvaria.WebServices.Getters.GetUserUnpaidsMemberships;
import com.lanvaria.WebServices.Getters.GetUserUnpaidsProducts;
import com.lanvaria.WebServices.Getters.GetUsersMemberships;
import com.lanvaria.WebServices.Getters.GetUsersProducts;
import com.lanvaria.WebServices.Putts.PutDeleteUserImage;
import com.lanvaria.WebServices.Putts.PutUpdateUserProfile;
import com.lanvaria.WebServices.Setters.SetUploadUserImage;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class FragmentPerfilCuenta extends Fragment implements View.OnClickListener {
    /**
     * Birth-date button of the edit-profile dialog. It is held as a field so that obtenerFecha's
     * date listener can write the picked date into it, and it always points to the most recently
     * opened edit dialog.
     */
    private Button edtTxtBirthDate;
    /**
     * Fragment manager set once in onCreateView and passed to GetRequestAllUserInfo and to every
     * list getter started by the dialogs.
     */
    private FragmentManager fm;
    /**
     * Stored in onCreateView before the guest check, so it is set for guests too. The dialogs,
     * permission checks, toasts and web-service calls all use it.
     */
    private Activity activity;
    private Context context;
    /**
     * Main profile picture of the screen. Gallery picks and deletions update it directly, even
     * when showOptions was opened from the edit dialog's picture.
     */
    private ImageView imageViewProfile;
    /**
     * idUser, idEstablisment and urlImage are read from preferences in onCreateView. sexo is
     * written by the gender spinner, phoneI keeps the last non-empty phone typed in the edit
     * dialog, and mPath holds the camera output path from openCamera until onActivityResult reads
     * it.
     */
    private String idUser, idEstablisment, urlImage, mPath, sexo, phoneI;
    /**
     * Regular and bold OpenSans faces, loaded once for non-guest users. Tab buttons use tfb for
     * the selected tab and tf for the others.
     */
    private Typeface tf, tfb;

    // Permissions CAMERA.
    private final String APP_DIRECTORY = "MyPictureApp/";
    /**
     * Folder under external storage where camera photos are written. The two constants join to
     * MyPictureApp/PictureApp.
     */
    private final String MEDIA_DIRECTORY = APP_DIRECTORY + "PictureApp";
    /**
     * Request code for the runtime permission request, checked again in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS = 100;
    /**
     * PHOTO_CODE and SELECT_PICTURE let onActivityResult tell a camera result from a gallery pick,
     * so these two values must stay different.
     */
    private final int PHOTO_CODE = 200;
    private final int SELECT_PICTURE = 300;

    // Controla que las listas de Deudas y Pagos se pidan una sola vez por dialogo
    private boolean callApiDebtsLessons = false;
    /**
     * Each flag becomes true on the first tap of its tab. Opening its dialog and the dialog's close
     * button set it back to false. Memberships have no flag because they are fetched as soon as the
     * dialog opens.
     */
    private boolean callApiDebtsProducts = false;
    /**
     * Payment counterparts of the debt flags above, with the same fetch-once rule. They are reset
     * when the Pagos dialog opens and by its close button.
     */
    private boolean callApiPaymentsLessons = false;
    private boolean callApiPaymentsProducts = false;

    // Constructor vacío público requerido.
    public FragmentPerfilCuenta() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first so its context can be stored. For a guest user the view is
        // still returned, but with no fonts, texts or listeners set, after goFragmentStop has
        // swapped in FragmentStop.
        View vista = inflater.inflate(R.layout.fragment_perfil_cuenta, container, false);
        activity = getActivity();
        context = vista.getContext();
        fm = getFragmentManager();

        PreferencesUser user_data = new PreferencesUser(context);
        PreferencesEstablishment establishment_data = new PreferencesEstablishment(context);

        // Guest users go to FragmentStop and skip all the setup below. For them the ids, fonts and
        // click listeners stay unset, so no menu entry can open a dialog.
        if (user_data.isUserInvited()) {
            goFragmentStop();
        } else {
            tf = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
            tfb = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

            TextView txtUserPrincipal = vista.findViewById(R.id.textViewNamePrincipal);
            txtUserPrincipal.setTypeface(tfb);

            imageViewProfile = vista.findViewById(R.id.imageViewProfile);
            imageViewProfile.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtUserSencundary = vista.findViewById(R.id.textViewNameSecundary);
            txtUserSencundary.setTypeface(tfb);

            Button btnEditPerfil = vista.findViewById(R.id.buttonEditPerfil);
            btnEditPerfil.setTypeface(tf);
            btnEditPerfil.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtNameEstablishment = vista.findViewById(R.id.nameEstablishment);
            txtNameEstablishment.setTypeface(tfb);
            txtNameEstablishment.setText(establishment_data.getName());

            TextView txtMembresias = vista.findViewById(R.id.textViewMembresias);
            txtMembresias.setTypeface(tf);
            txtMembresias.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtReservas = vista.findViewById(R.id.textViewReservas);
            txtReservas.setTypeface(tf);
            txtReservas.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtProductos = vista.findViewById(R.id.textViewProductos);
            txtProductos.setTypeface(tf);
            txtProductos.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtClasesS = vista.findViewById(R.id.textViewClasesS);
            txtClasesS.setTypeface(tf);
            txtClasesS.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtDeudas = vista.findViewById(R.id.textViewDeudas);
            txtDeudas.setTypeface(tf);
            txtDeudas.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtPayments = vista.findViewById(R.id.textViewPayments);
            txtPayments.setTypeface(tf);
            txtPayments.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtCodigo = vista.findViewById(R.id.textViewCodigo);
            txtCodigo.setTypeface(tf);
            txtCodigo.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtAcerca = vista.findViewById(R.id.textViewAcerca);
            txtAcerca.setTypeface(tf);
            txtAcerca.setOnClickListener(FragmentPerfilCuenta.this);

            TextView txtCerrarSesion = vista.findViewById(R.id.textViewCerrarSesion);
            txtCerrarSesion.setTypeface(tf);
            txtCerrarSesion.setOnClickListener(FragmentPerfilCuenta.this);

            // These ids are read once here. The dialogs later parse them with Integer.valueOf or
            // Integer.parseInt, which throw NumberFormatException for values that are not numbers.
            idUser = user_data.getId();
            idEstablisment = establishment_data.getId();
            urlImage = user_data.getPhoto();

            // Actualizar perfil con api
            new GetRequestAllUserInfo(activity, fm).execute();

            // An empty photo URL leaves the layout's own image in place. Otherwise Picasso loads
            // the URL, fits it to the view and crops it round with CircleTransform.
            if (!urlImage.isEmpty()) {
                Picasso.with(activity).load(urlImage).fit().transform(new CircleTransform()).into(imageViewProfile);
            }

            // Asks for storage and camera permissions when the screen opens, so the camera option
            // of showOptions can write its file later.
            mayRequestStoragePermission();
        }
        return vista;
    }

    /**
     * Replaces whatever is in the profileUser container with a FragmentStop built from an empty
     * Bundle. The change is added to the back stack, so pressing back reverses it.
     */
    private void goFragmentStop() {
        Fragment fragment = FragmentStop.newInstance(new Bundle());
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.profileUser, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click by view id. Each menu entry builds a new dialog on every tap, so
        // nothing carries over between openings except this fragment's fields.
        switch (view.getId()) {
            case R.id.textViewAcerca:
                showDialogAbout();
                break;
            case R.id.textViewDeudas:
                showDialogMyDeudas();
                break;
            case R.id.textViewClasesS:
                showDialogMyLooseLeasons();
                break;
            case R.id.textViewProductos:
                showDialogMyProducts();
                break;
            case R.id.textViewReservas:
                showDialogMyReservations();
                break;
            case R.id.textViewCodigo:
                showDialogCodeQr();
                break;
            case R.id.textViewCerrarSesion:
                closeSesion();
                break;
            case R.id.textViewMembresias:
                showDialogMyMemberships();
                break;
            case R.id.buttonEditPerfil:
                showDialogUpDateUser();
                break;
            case R.id.textViewPayments:
                showDialogMyPayments();
                break;
            // Tapping the main picture opens the same photo menu as tapping the edit dialog's
            // picture.
            case R.id.imageViewProfile:
                showOptions();
                break;
        }
    }

    // Cerrar Sesión del Usuario.
    public void closeSesion() {
        // Confirmation dialog that is not cancelable, so only Aceptar or Cancelar closes it. Only
        // Aceptar calls Functions.redirectToLogin, and the toast is shown after that call.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //Here we set the title and message of our alert dialog
        builder.setTitle("Cerrar Sesión");
        builder.setMessage("¿Está seguro que desea cerrar sesión?");
        //Here we can change whether the dialog is cancelable or not
        builder.setCancelable(false);
        //Here we specify the listener, that is what will happen if clicked on either positive or negative button
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Functions functions = new Functions(activity);
                functions.redirectToLogin();
                Toast.makeText(activity, "La sesión se cerró correctamente.", Toast.LENGTH_SHORT).show();
            }
        });
        // Button for not close session.
        builder.setNegativeButton("Cancelar", null);
        //finally we create e show the alert constructed above
        builder.show();
    }

    // Mostrar cuadro dialogo de informacion de la app
    private void showDialogAbout() {
        // Not cancelable: the text comes from Info.ABOUT_APP after a leading newline, and only
        // Aceptar closes the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //Here we set the title and message of our alert dialog
        builder.setTitle("Acerca de FITCO");
        builder.setMessage("\n"+Info.ABOUT_APP);
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", null);
        //finally we create e show the alert constructed above
        builder.show();
    }

    /**
     * Opens a full-screen edit dialog prefilled from PreferencesUser. Saving validates the fields,
     * sends PutUpdateUserProfile, starts GetRequestAllUserInfo and closes the dialog.
     */
    private void showDialogUpDateUser() {
        final Functions functions = new Functions(activity);
        final PreferencesUser user_data = new PreferencesUser(activity.getApplicationContext());
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_update_data_user);
        // requireNonNull makes a dialog without a window fail here with a NullPointerException.
        // The transparent background drawable means only the layout's own backgrounds are drawn
        // behind the content.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final ImageView imageViewProfileUpdate = dialog.findViewById(R.id.imageViewProfileUpdate);
        // The photo URL is read from preferences again, so the dialog shows the currently stored
        // picture rather than the one loaded in onCreateView.
        urlImage = user_data.getPhoto();
        if (!urlImage.isEmpty()) {
            Picasso.with(activity).load(urlImage).fit().transform(new CircleTransform()).into(imageViewProfileUpdate);
        }
        // The dialog's picture opens showOptions, but a newly picked or deleted picture is applied
        // to the fragment's imageViewProfile, not to imageViewProfileUpdate.
        imageViewProfileUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });

        final EditText edtTextNameUserUpDate = dialog.findViewById(R.id.edtTextNameUserUpDate);
        edtTextNameUserUpDate.setText(user_data.getName());

        final EditText edtTextLastNameUserUpDate = dialog.findViewById(R.id.edtTextLastNameUserUpDate);
        edtTextLastNameUserUpDate.setText(user_data.getLastName());

        final EditText edtTextPhoneNumber = dialog.findViewById(R.id.edtTextPhoneNumber);
        edtTextPhoneNumber.setText(user_data.getCellPhone());

        String birth_date_change;
        // Convierte la fecha de nacimiento de yyyy-MM-dd a dd-MM-yyyy
        try {
            // Stored birth dates use yyyy-MM-dd and are shown as dd-MM-yyyy. The year, month and
            // day fields are simply reordered through a parse and a format.
            String DATE_FORMAT_1 = "yyyy-MM-dd";
            SimpleDateFormat dateFormat1 = new SimpleDateFormat(DATE_FORMAT_1);
            String birthDateUser = user_data.getBirthDate();

            // The all-zero placeholder is treated as no birth date and shown as an empty field
            // before any parsing is tried.
            if (birthDateUser.equals("0000-00-00")) {
                birth_date_change = "";
            } else {
                Date newDateStart = dateFormat1.parse(birthDateUser);
                String DATE_FORMAT_2 = "dd-MM-yyyy";
                SimpleDateFormat dateFormat2 = new SimpleDateFormat(DATE_FORMAT_2);
                birth_date_change = dateFormat2.format(newDateStart);
            }
        } catch (ParseException e) {
            // If parsing fails, the hyphen-separated parts are reversed instead, so a value such
            // as a-b-c is shown as c-b-a. A value without hyphens is shown unchanged.
            String[] date_split = user_data.getBirthDate().split("-");
            ArrayList<String> dateConversion = new ArrayList<>(Arrays.asList(date_split));
            Collections.reverse(dateConversion);
            birth_date_change = TextUtils.join("-", dateConversion);
        }

        edtTxtBirthDate = dialog.findViewById(R.id.edtTxtBirthDate);
        edtTxtBirthDate.setText(birth_date_change);
        // The date field is a Button, so the user cannot type a date. It can only be changed
        // through the picker opened by obtenerFecha.
        edtTxtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerFecha();
            }
        });

        // Tapping the dialog's background hides the keyboard for each of the three text fields.
        LinearLayout princLayout = dialog.findViewById(R.id.princLayout);
        princLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functions.hideTheKeyboard(edtTextNameUserUpDate);
                functions.hideTheKeyboard(edtTextLastNameUserUpDate);
                functions.hideTheKeyboard(edtTextPhoneNumber);
            }
        });

        // Spinner sexo - Default user_data.getGender().
        Spinner spinnerSexo = dialog.findViewById(R.id.spinnerSexo);
        // Gender choices come from the sexo array resource. The stored gender is preselected by
        // its position, and ArrayAdapter.getPosition returns -1 when that value is not in the
        // list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.sexo, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSexo.setAdapter(adapter);
        spinnerSexo.setSelection(adapter.getPosition(user_data.getGender()));
        spinnerSexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener keeps sexo in step with the shown item. The save button reads sexo,
                // not the spinner, so this listener must fire before saving.
                String capturarGenero = parent.getItemAtPosition(position).toString();
                sexo = capturarGenero;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button buttonEditPerfil = dialog.findViewById(R.id.buttonEditPerfil);
        buttonEditPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phoneI is overwritten only by a non-empty number, so an empty field leaves
                // phoneI with its previous value.
                String phone_number = edtTextPhoneNumber.getText().toString();
                if (!phone_number.isEmpty()) {
                    phoneI = phone_number;
                }

                // Validacion de campos.
                if (functions.validateNullEdtTxt(edtTextLastNameUserUpDate.getText().toString())) {
                    // Checks run in this order: last name, phone, first name, gender. Each tap
                    // flags only the first failing field and moves focus to it.
                    edtTextLastNameUserUpDate.setError(activity.getString(R.string.error_7));
                    edtTextLastNameUserUpDate.requestFocus();
                } else if (functions.validateNullEdtTxt(edtTextPhoneNumber.getText().toString())) {
                    edtTextPhoneNumber.setError(activity.getString(R.string.error_14));
                    edtTextPhoneNumber.requestFocus();
                } else if (functions.validateNullEdtTxt(edtTextNameUserUpDate.getText().toString())) {
                    edtTextNameUserUpDate.setError(activity.getString(R.string.error_6));
                    edtTextNameUserUpDate.requestFocus();
                } else if (sexo.equals("Selecciona una opción")) {
                    // The placeholder entry Selecciona una opción counts as no gender chosen and
                    // blocks saving with a toast.
                    Toast.makeText(activity, "Selecciona tu sexo", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends both ids as Integers and the birth date exactly as the button shows
                    // it, in dd-MM-yyyy. It then requests the full user info again and closes the
                    // dialog.
                    new PutUpdateUserProfile(activity, Integer.valueOf(idUser), Integer.valueOf(idEstablisment),
                            edtTextNameUserUpDate.getText().toString(),
                            edtTextLastNameUserUpDate.getText().toString(),
                            edtTxtBirthDate.getText().toString(),
                            sexo, phoneI).execute();

                    new GetRequestAllUserInfo(activity, fm).execute();
                    dialog.dismiss();
                }
            }
        });

        // Closes the dialog without sending anything. Fields already written, such as sexo and
        // phoneI, keep their values.
        Button btnCloseDialogDataUser = dialog.findViewById(R.id.btnCloseDialogDataUser);
        btnCloseDialogDataUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a date picker that starts at today's date and writes the chosen date into
     * edtTxtBirthDate.
     */
    private void obtenerFecha() {
        // fecha actual como valor inicial
        final Calendar c = Calendar.getInstance();
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);
        int anio = c.get(Calendar.YEAR);
        DatePickerDialog recogerFecha = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int anio, int mesOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added. Day and month get a leading
                // zero below 10, so day 5 of month index 2 in year Y is written as 05-03-Y.
                mesOfYear += 1;
                String yourFormattedDay = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                String yourFormattedMonth = mesOfYear < 10 ? "0" + String.valueOf(mesOfYear) : String.valueOf(mesOfYear);
                edtTxtBirthDate.setText(yourFormattedDay + "-" + yourFormattedMonth + "-" + anio);
            }
        }, anio, mes, dia);
        recogerFecha.show();
    }

    // Carga Fotos (open camera)
    private boolean mayRequestStoragePermission() {
        // Returns true only when both storage and camera permissions are already granted.
        if (activity.checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && activity.checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Both permissions are requested together, and only when the system suggests no rationale
        // for either. When a rationale would be shown, nothing is asked and false is returned.
        if (!shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(CAMERA)) {
            activity.requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, MY_PERMISSIONS);
        }
        return false;
    }

    // Cargar Foto (Alertdialog)
    private void showOptions() {
        // The listener compares option[which] with the same literals using ==. That works because
        // both sides are the same string constants, so a label in the array and in its check must
        // stay identical.
        final CharSequence[] option = {"Tomar foto", "Elegir de galería", "Eliminar", "Cancelar"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Elige una opción para actualizar tu foto de perfil");
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (option[which] == "Tomar foto") {
                    openCamera();
                } else if (option[which] == "Elegir de galería") {
                    // Opens a chooser for a gallery pick limited to images. The chosen URI comes
                    // back in onActivityResult under SELECT_PICTURE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Selecciona app de imagen"), SELECT_PICTURE);
                } else if (option[which] == "Eliminar"){
                    // Starts the delete request with the numeric user id and clears the main
                    // picture right after starting it.
                    new PutDeleteUserImage(activity, Integer.parseInt(idUser)).execute();
                    imageViewProfile.setImageDrawable(null);
                } else {
                    // Cancelar, the only remaining entry, just closes the menu.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // Cargar Foto
    private void openCamera() {
        // The photo folder is created on first use. If it neither exists nor can be created, the
        // camera is not launched and mPath keeps its previous value.
        File file = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRECTORY);
        boolean isDirectoryCreated = file.exists();

        if (!isDirectoryCreated) {
            isDirectoryCreated = file.mkdirs();
        }
        if (isDirectoryCreated) {
            // The file name is the current time in whole seconds. For example, 1234567890123 ms
            // gives 1234567890.jpg.
            Long timestamp = System.currentTimeMillis() / 1000;//segundos actuales
            String imageName = timestamp.toString() + ".jpg";//nombre de imagen

            // Kept in a field because onActivityResult needs this path to scan and decode the
            // photo after the camera returns.
            mPath = Environment.getExternalStorageDirectory() + File.separator + MEDIA_DIRECTORY
                    + File.separator + imageName;

            File newFile = new File(mPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Each putExtra for EXTRA_OUTPUT replaces the earlier one, so the version branch below
            // decides which URI the camera app receives.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authorities = activity.getApplicationContext().getPackageName() + ".provider";
                Uri imageUri = FileProvider.getUriForFile(activity, authorities, newFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
            }
            startActivityForResult(intent, PHOTO_CODE);
        }
    }

    // Funcion cargar Imagen storage.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CODE:
                    // The new photo file is passed to the media scanner so it shows up in the
                    // gallery. The callback only logs the scanned path and URI.
                    MediaScannerConnection.scanFile(activity, new String[]{mPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> Uri = " + uri);
                                }
                            });

                    // Decodes the full-size photo that the camera wrote to mPath. It is then
                    // scaled to 100x100, JPEG-encoded as Base64 and uploaded for the numeric user
                    // id.
                    Bitmap bitmap = BitmapFactory.decodeFile(mPath);

                    String encodedImage = encode(redimensionarImagenMaximo(bitmap, 100, 100));
                    new SetUploadUserImage(activity, encodedImage, Integer.parseInt(idUser)).execute();

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    break;

                case SELECT_PICTURE:
                    // The picked image's content URI. It is opened through the content resolver
                    // because gallery URIs are not plain file paths.
                    Uri path = data.getData();

                    InputStream imageStream = null;
                    try {
                        imageStream = activity.getContentResolver().openInputStream(path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // An image that cannot be opened is neither uploaded nor shown.
                        break;
                    }
                    // Decodes the opened stream into a full-size bitmap for scaling and upload.
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                    // Same 100x100 scaling and Base64 upload as the camera path. Afterwards the
                    // main picture shows the picked image from its URI, not the scaled copy.
                    String encodedImage2 = encode(redimensionarImagenMaximo(selectedImage, 100, 100));
                    new SetUploadUserImage(activity, encodedImage2, Integer.parseInt(idUser)).execute();

                    imageViewProfile.setImageURI(path);
                    break;
            }
        }
    }

    // Funcion cargar imagen.
    private static String encode(Bitmap image) {
        // Compresses to JPEG at quality 100 and returns the bytes as one Base64 line with NO_WRAP.
        // The input bitmap is recycled, so callers must not draw or reuse it afterwards.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (!image.isRecycled()) {
            image.recycle();
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scales each axis separately to reach the requested size exactly, so the aspect ratio is not
     * kept. A 400x200 image gives factors 0.25 and 0.5 and comes out as 100x100, with filtering
     * enabled.
     */
    private Bitmap redimensionarImagenMaximo(Bitmap mBitmap, float newWidth, float newHeigth) {

        //Redimensionamos
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeigth / height;
        //create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        //recreate the new Bitmap
        return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        // Only MY_PERMISSIONS results are examined. When both come back granted nothing more
        // happens, a denial under that code shows no message, and any other request code opens
        // showExplanation.
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        if (requestCode == MY_PERMISSIONS) {
            if (grantResult.length == 2 && grantResult[0] == PackageManager.PERMISSION_GRANTED && grantResult[1] == PackageManager.PERMISSION_GRANTED) {
                // Permisos concedidos.
            }
        } else {
            showExplanation();
        }
    }

    // Show Permission
    private void showExplanation() {
        // Aceptar opens this app's system details page, found through a package: URI built from
        // the app's package name, where permissions can be changed. Cancelar only closes the
        // alert.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Permisos de camara denegados.");
        alert.setMessage("Para usar las funciones de FitCo necesitas aceptar los permisos.");
        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /* COMIENZO GET RESERVAS */
    private void showDialogMyReservations() {
        // Upcoming and past reservations are both fetched when the dialog opens. The two tabs only
        // swap which list is visible and never fetch again.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_profile_my_reservations);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Recycler Siguientes reservas ACTIVE.
        RecyclerView recyclerViewNextMyReservations = dialog.findViewById(R.id.recyclerViewNextMyReservations);
        recyclerViewNextMyReservations.setLayoutManager(new LinearLayoutManager(activity));
        new GetNearbyMyReserves(activity, fm, recyclerViewNextMyReservations, idUser).execute();

        // Recycler Historial de reservas.
        RecyclerView recyclerViewPastMyReservations = dialog.findViewById(R.id.recyclerViewPastMyReservations);
        recyclerViewPastMyReservations.setLayoutManager(new LinearLayoutManager(activity));
        new GetPreviousMyReserves(activity, fm, recyclerViewPastMyReservations, idUser).execute();
        // Past reservations start hidden, so the upcoming list is shown first.
        recyclerViewPastMyReservations.setVisibility(View.GONE);

        // Control de botones y recycler actives o inactives.
        final String colorText = activity.getResources().getString(R.color.colorContentText);
        final Button btnPastMyReservations = dialog.findViewById(R.id.btnPastMyReservations);
        final Button btnNextMyReservations = dialog.findViewById(R.id.btnNextMyReservations);
        btnNextMyReservations.setTypeface(tf);
        // Selecting a tab gives it the bold face, white text and button_degrad. The other tab gets
        // the regular face, colorContentText and button_r_border, and the list visibility is
        // swapped to match.
        btnNextMyReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPastMyReservations.setTypeface(tf);
                btnPastMyReservations.setTextColor(Color.parseColor(colorText));
                btnPastMyReservations.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnNextMyReservations.setTypeface(tfb);
                btnNextMyReservations.setTextColor(Color.parseColor("#ffffff"));
                btnNextMyReservations.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewNextMyReservations.setVisibility(View.VISIBLE);
                recyclerViewPastMyReservations.setVisibility(View.GONE);
            }
        });

        btnPastMyReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNextMyReservations.setTypeface(tf);
                btnNextMyReservations.setTextColor(Color.parseColor(colorText));
                btnNextMyReservations.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnPastMyReservations.setTypeface(tfb);
                btnPastMyReservations.setTextColor(Color.parseColor("#ffffff"));
                btnPastMyReservations.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewNextMyReservations.setVisibility(View.GONE);
                recyclerViewPastMyReservations.setVisibility(View.VISIBLE);
            }
        });

        // Cerrar cuadro dialogo reservas
        Button btnCloseDialogMyReservations = dialog.findViewById(R.id.btnCloseDialogMyReservations);
        // Dismissing drops the dialog. A later tap on Reservas builds a new one and fetches both
        // lists again.
        btnCloseDialogMyReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /* COMIENZO/FIN GET PRODUCTOS */
    private void showDialogMyProducts() {
        // Shows the user's products in a full-screen list, fetched once when the dialog opens. The
        // only other control is the close button.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_profile_my_products);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        RecyclerView recyclerViewProfileMyProducts = dialog.findViewById(R.id.recyclerViewProfileMyProducts);
        recyclerViewProfileMyProducts.setLayoutManager(new LinearLayoutManager(activity));

        new GetUsersProducts(activity, fm, recyclerViewProfileMyProducts, idUser).execute();

        Button btnCloseDialogMyProducts = dialog.findViewById(R.id.btnCloseDialogMyProducts);
        btnCloseDialogMyProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /* COMIENZO/FIN GET CLASES PERDIDAS */
    private void showDialogMyLooseLeasons() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_my_loose_classes);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        RecyclerView recyclerViewProfileMyLooseLessons = dialog.findViewById(R.id.recyclerViewProfileMyLooseLessons);
        recyclerViewProfileMyLooseLessons.setLayoutManager(new LinearLayoutManager(activity));

        // This is the only list fetch in this class that also sends the establishment id along
        // with the user id.
        new GetUserUnpaidLessons(activity, fm, recyclerViewProfileMyLooseLessons, idEstablisment, idUser).execute();

        // Cerrar cuadro dialogo
        Button btnCloseDialogMyLooseLessons = dialog.findViewById(R.id.btnCloseDialogMyLooseLessons);
        btnCloseDialogMyLooseLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /* Comienzo-Fin GET DEUDAS */
    private void showDialogMyDeudas() {
        // Membership debts are fetched as soon as the dialog opens. Lesson and product debts wait
        // for the first tap on their tabs.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_mis_deudas);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Declaracion de Botones
        Button btnCloseDialogMyDeudas = dialog.findViewById(R.id.btnCloseDialogMyDeudas);
        Button btnProfileMyDeudasMemberships = dialog.findViewById(R.id.btnProfileMyDeudasMemberships);
        Button btnProfileMyDeudasLessons = dialog.findViewById(R.id.btnProfileMyDeudasLessons);
        Button btnProfileMyDeudasProducts = dialog.findViewById(R.id.btnProfileMyDeudasProducts);

        // Recicler Membresias MY DEUDAS MEMBRESIAS
        final RecyclerView recyclerViewMyDeudasMemberships = dialog.findViewById(R.id.recyclerViewMyDeudasMemberships);
        recyclerViewMyDeudasMemberships.setLayoutManager(new LinearLayoutManager(activity));
        // Debts and payments use the same getter classes for memberships, lessons and products.
        // The debts dialog passes 0 as the last argument and the payments dialog passes 1, and
        // that is the only difference in their arguments.
        new GetUserUnpaidsMemberships(activity, fm, recyclerViewMyDeudasMemberships, idUser, 0).execute();
        // Resetting here means each new opening fetches again on the first tap, even when the
        // previous dialog was closed some other way than its close button, such as the back key.
        callApiDebtsLessons = false;
        callApiDebtsProducts = false;

        // Recycler Obtener TODAS LAS DEUDAS DE CLASES
        final RecyclerView recyclerViewMyDeudasLessons = dialog.findViewById(R.id.recyclerViewMyDeudasLessons);
        recyclerViewMyDeudasLessons.setLayoutManager(new LinearLayoutManager(activity));
        // Lesson and product lists start hidden, so memberships is the first list shown.
        recyclerViewMyDeudasLessons.setVisibility(View.GONE);

        // Recycler Mis Deudas Obtener Lista de productos
        final RecyclerView recyclerViewMyDeudasProducts = dialog.findViewById(R.id.recyclerViewMyDeudasProducts);
        recyclerViewMyDeudasProducts.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewMyDeudasProducts.setVisibility(View.GONE);

        // textViewDeudas text color
        final String colotTxt = activity.getResources().getString(R.color.colorContentText);
        View.OnClickListener membershipsTabListener;
        // The memberships tab never fetches, because its list was filled when the dialog opened.
        // It only restyles the three buttons and shows its own list.
        btnProfileMyDeudasMemberships.setOnClickListener(membershipsTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Botones memmberships
                btnProfileMyDeudasLessons.setTypeface(tf);
                btnProfileMyDeudasLessons.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyDeudasLessons.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyDeudasProducts.setTypeface(tf);
                btnProfileMyDeudasProducts.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyDeudasProducts.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyDeudasMemberships.setTypeface(tfb);
                btnProfileMyDeudasMemberships.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyDeudasMemberships.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewMyDeudasMemberships.setVisibility(View.VISIBLE);
                recyclerViewMyDeudasLessons.setVisibility(View.GONE);
                recyclerViewMyDeudasProducts.setVisibility(View.GONE);
            }
        });

        // Botones lessons
        btnProfileMyDeudasLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap per opening fetches the list, and later taps only switch
                // visibility. The flag is reset when the dialog opens and by its close button.
                if (!callApiDebtsLessons) {
                    new GetUserUnpaidsLessons(activity, fm, recyclerViewMyDeudasLessons, idUser, 0).execute();
                    callApiDebtsLessons = true;
                }

                // Botones Lessons
                btnProfileMyDeudasMemberships.setTypeface(tf);
                btnProfileMyDeudasMemberships.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyDeudasMemberships.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyDeudasProducts.setTypeface(tf);
                btnProfileMyDeudasProducts.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyDeudasProducts.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyDeudasLessons.setTypeface(tfb);
                btnProfileMyDeudasLessons.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyDeudasLessons.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewMyDeudasMemberships.setVisibility(View.GONE);
                recyclerViewMyDeudasLessons.setVisibility(View.VISIBLE);
                recyclerViewMyDeudasProducts.setVisibility(View.GONE);
            }
        });

        // Botones Products
        btnProfileMyDeudasProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!callApiDebtsProducts) {
                    // Product debts are fetched only on the first tap in each opening, guarded by
                    // callApiDebtsProducts the same way as the lessons tab.
                    new GetUserUnpaidsProducts(activity, fm, recyclerViewMyDeudasProducts, idUser, 0).execute();
                    callApiDebtsProducts = true;
                }

                // Botones Products
                btnProfileMyDeudasMemberships.setTypeface(tf);
                btnProfileMyDeudasMemberships.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyDeudasMemberships.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyDeudasLessons.setTypeface(tf);
                btnProfileMyDeudasLessons.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyDeudasLessons.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyDeudasProducts.setTypeface(tfb);
                btnProfileMyDeudasProducts.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyDeudasProducts.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                // Only one of the three lists is visible at a time, and each tab hides the other
                // two.
                recyclerViewMyDeudasMemberships.setVisibility(View.GONE);
                recyclerViewMyDeudasLessons.setVisibility(View.GONE);
                recyclerViewMyDeudasProducts.setVisibility(View.VISIBLE);
            }
        });

        btnCloseDialogMyDeudas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // control Llamada de api
                callApiDebtsLessons = false;
                callApiDebtsProducts = false;
            }
        });
        dialog.show();
    }

    // Comienzo-Fin GET PAGOS
    private void showDialogMyPayments() {
        // Mirrors the debts dialog, with the payment flags and 1 as the final argument to each
        // getter.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_my_payments);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Declaracion de Botones
        Button btnCloseDialogMyPayments = dialog.findViewById(R.id.btnCloseDialogMyPayments);
        Button btnProfileMyPaymentsMemberships = dialog.findViewById(R.id.btnProfileMyPaymentsMemberships);
        Button btnProfileMyPaymentsLessons = dialog.findViewById(R.id.btnProfileMyPaymentsLessons);
        Button btnProfileMyPaymentsProducts = dialog.findViewById(R.id.btnProfileMyPaymentsProducts);

        // Recicler Membresias MY PAGOS
        final RecyclerView recyclerViewMyPaymentsMemberships = dialog.findViewById(R.id.recyclerViewMyPaymentsMemberships);
        recyclerViewMyPaymentsMemberships.setLayoutManager(new LinearLayoutManager(activity));
        // Membership payments are fetched on open, while lesson and product payments wait for the
        // first tap on their tabs.
        new GetUserUnpaidsMemberships(activity, fm, recyclerViewMyPaymentsMemberships, idUser, 1).execute();
        callApiPaymentsLessons = false;
        callApiPaymentsProducts = false;

        // Recycler Obtener TODAS LOS PAGOS DE CLASES
        final RecyclerView recyclerViewMyPaymentsLessons = dialog.findViewById(R.id.recyclerViewMyPaymentsLessons);
        recyclerViewMyPaymentsLessons.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewMyPaymentsLessons.setVisibility(View.GONE);

        // Recycler Mis Pagos de Productos
        final RecyclerView recyclerViewMyPaymentsProducts = dialog.findViewById(R.id.recyclerViewMyPaymentsProducts);
        recyclerViewMyPaymentsProducts.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewMyPaymentsProducts.setVisibility(View.GONE);

        // COLOR TEXT MY PAGOS
        final String colotTxt = activity.getResources().getString(R.color.colorContentText);
        View.OnClickListener membershipsTabListener;
        btnProfileMyPaymentsMemberships.setOnClickListener(membershipsTabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Botones memberships
                btnProfileMyPaymentsLessons.setTypeface(tf);
                btnProfileMyPaymentsLessons.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyPaymentsLessons.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyPaymentsProducts.setTypeface(tf);
                btnProfileMyPaymentsProducts.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyPaymentsProducts.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyPaymentsMemberships.setTypeface(tfb);
                btnProfileMyPaymentsMemberships.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyPaymentsMemberships.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewMyPaymentsMemberships.setVisibility(View.VISIBLE);
                recyclerViewMyPaymentsLessons.setVisibility(View.GONE);
                recyclerViewMyPaymentsProducts.setVisibility(View.GONE);
            }
        });

        // Botones lessons
        btnProfileMyPaymentsLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fetch-once rule as in Deudas, using the payment flags, which are reset when
                // this dialog opens and by its close button.
                if (!callApiPaymentsLessons) {
                    new GetUserUnpaidsLessons(activity, fm, recyclerViewMyPaymentsLessons, idUser, 1).execute();
                    callApiPaymentsLessons = true;
                }

                // Botones lessons
                btnProfileMyPaymentsMemberships.setTypeface(tf);
                btnProfileMyPaymentsMemberships.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyPaymentsMemberships.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyPaymentsProducts.setTypeface(tf);
                btnProfileMyPaymentsProducts.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyPaymentsProducts.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyPaymentsLessons.setTypeface(tfb);
                btnProfileMyPaymentsLessons.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyPaymentsLessons.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewMyPaymentsMemberships.setVisibility(View.GONE);
                recyclerViewMyPaymentsLessons.setVisibility(View.VISIBLE);
                recyclerViewMyPaymentsProducts.setVisibility(View.GONE);
            }
        });

        // Botones Products
        btnProfileMyPaymentsProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!callApiPaymentsProducts) {
                    // Product payments are fetched only once per opening, guarded by
                    // callApiPaymentsProducts.
                    new GetUserUnpaidsProducts(activity, fm, recyclerViewMyPaymentsProducts, idUser, 1).execute();
                    callApiPaymentsProducts = true;
                }

                // Botones Products
                btnProfileMyPaymentsMemberships.setTypeface(tf);
                btnProfileMyPaymentsMemberships.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyPaymentsMemberships.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyPaymentsLessons.setTypeface(tf);
                btnProfileMyPaymentsLessons.setTextColor(Color.parseColor(colotTxt));
                btnProfileMyPaymentsLessons.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyPaymentsProducts.setTypeface(tfb);
                btnProfileMyPaymentsProducts.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyPaymentsProducts.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                // Same rule as in the debts dialog: the selected tab's list is shown and the other
                // two are hidden.
                recyclerViewMyPaymentsMemberships.setVisibility(View.GONE);
                recyclerViewMyPaymentsLessons.setVisibility(View.GONE);
                recyclerViewMyPaymentsProducts.setVisibility(View.VISIBLE);
            }
        });

        btnCloseDialogMyPayments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // control llamada de api
                callApiPaymentsLessons = false;
                callApiPaymentsProducts = false;
            }
        });
        dialog.show();
    }

    /**
     * Shows a QR image produced by Functions.encodeAsBitmap. A WriterException is only logged: the
     * image stays empty and the dialog still opens.
     */
    private void showDialogCodeQr() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_code_qr);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Cuadro dialogo de crear codigo QR
        final ImageView imageQR = dialog.findViewById(R.id.imageQR);
        Button btnCodeClose = dialog.findViewById(R.id.btnCodeClose);

        try {
            Functions functions = new Functions(activity);
            imageQR.setImageBitmap(functions.encodeAsBitmap());
        } catch (WriterException e) {
            e.printStackTrace();
        }

        btnCodeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Datos de todas las membresias que ha tenido el usuario.
    private void showDialogMyMemberships() {
        // Active and inactive memberships are both fetched on open, and every tab tap fetches that
        // tab's list again. Unlike debts and payments, switching tabs here always reloads.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_profile_my_memberships);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Cerrar cuadro dialogo de membresias
        Button btnCloseDialogMyMemberships = dialog.findViewById(R.id.btnCloseDialogMyMemberships);

        // Declaracion de botones membresiasActives e Inactives.
        Button btnProfileMyMembershipAcive = dialog.findViewById(R.id.btnProfileMyMembershipAcive);
        Button btnProfileMyMembershipsInactive = dialog.findViewById(R.id.btnProfileMyMembershipsInactive);

        // Obtener Membresias ACTIVES
        RecyclerView recyclerViewProfileMyMembershipsActive = dialog.findViewById(R.id.recyclerViewProfileMyMembershipsActive);
        recyclerViewProfileMyMembershipsActive.setLayoutManager(new LinearLayoutManager(activity));
        new GetUsersMemberships(activity, fm, recyclerViewProfileMyMembershipsActive, idUser, "ACTIVE").execute();

        // Obetener Membresias InActives
        final RecyclerView recyclerViewProfileMyMembershipsInactive = dialog.findViewById(R.id.recyclerViewProfileMyMembershipsInactive);
        recyclerViewProfileMyMembershipsInactive.setLayoutManager(new LinearLayoutManager(activity));
        new GetUsersMemberships(activity, fm, recyclerViewProfileMyMembershipsInactive, idUser, "INACTIVE").execute();

        // Control Text Color y Background Button.
        final String colorText = activity.getResources().getString(R.color.colorContentText);
        // Selecting Active requests ACTIVE memberships again, restyles both buttons and shows only
        // the active list.
        btnProfileMyMembershipAcive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTIVE
                new GetUsersMemberships(activity, fm, recyclerViewProfileMyMembershipsActive, idUser, "ACTIVE").execute();

                btnProfileMyMembershipsInactive.setTypeface(tf);
                btnProfileMyMembershipsInactive.setTextColor(Color.parseColor(colorText));
                btnProfileMyMembershipsInactive.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyMembershipAcive.setTypeface(tfb);
                btnProfileMyMembershipAcive.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyMembershipAcive.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewProfileMyMembershipsInactive.setVisibility(View.GONE);
                recyclerViewProfileMyMembershipsActive.setVisibility(View.VISIBLE);
            }
        });

        // Selecting Inactive requests INACTIVE memberships again, gives this tab the selected
        // style and hides the active list.
        btnProfileMyMembershipsInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INACTIVE
                new GetUsersMemberships(activity, fm, recyclerViewProfileMyMembershipsInactive, idUser, "INACTIVE").execute();

                btnProfileMyMembershipAcive.setTypeface(tf);
                btnProfileMyMembershipAcive.setTextColor(Color.parseColor(colorText));
                btnProfileMyMembershipAcive.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnProfileMyMembershipsInactive.setTypeface(tfb);
                btnProfileMyMembershipsInactive.setTextColor(Color.parseColor("#ffffff"));
                btnProfileMyMembershipsInactive.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                recyclerViewProfileMyMembershipsInactive.setVisibility(View.VISIBLE);
                recyclerViewProfileMyMembershipsActive.setVisibility(View.GONE);
            }
        });

        // Only this close button dismisses the dialog. There are no flags to reset, because tab
        // taps always fetch.
        btnCloseDialogMyMemberships.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
