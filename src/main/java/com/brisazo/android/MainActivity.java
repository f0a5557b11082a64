/*
 * Builds the launcher screen: a fixed side column of ten section entries and a content area that
 * show(index) rebuilds from scratch each time, reading every value from GameOptions and writing
 * changes back at once. Rows that change what other rows may do either toggle those rows in place
 * or call show again, so the page is always redrawn from stored options. Picker and permission
 * results come back through onActivityResult, keyed by the request codes, and end by rebuilding
 * the current section. The home page owns a HomeVideo whose play state follows onResume and
 * onPause through the resumed flag. Driver tests and diagnostic reports run on worker threads and
 * post their results back with runOnUiThread.
 */
package com.brisazo.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.slider.Slider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.lorvolin.port135153.Entry;

/** The launcher: a side column of sections, and the chosen section beside it. */
public final class MainActivity extends Activity {
    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult tells the
     * pickers, the report save and the all-files settings screen apart by these values, so they
     * must stay distinct.
     */
    private static final int PICK_ISO = 1, PICK_DRIVER = 2, SAVE_REPORT = 3, STORAGE = 4;

    /**
     * Section indices, which are also positions in titles and icons and in the side column's
     * children; show() switches on them, and any index not matched there falls to the About page.
     */
    private static final int HOME = 0, GAME = 1, GRAPHICS = 2, PERFORMANCE = 3, DISPLAY = 4,
            VOLUME = 5, LANGUAGE = 6, ACHIEVEMENTS = 7, OTHERS = 8, ABOUT = 9;

    /**
     * Parallel to icons and in the same order as the section constants; onCreate builds one side
     * entry per title, so adding a section means extending both arrays and the switch in show().
     */
    private final int[] titles = {R.string.home, R.string.game, R.string.graphics,
            R.string.performance, R.string.display, R.string.volume, R.string.language,
            R.string.achievements, R.string.others, R.string.about};
    private final int[] icons = {R.drawable.ic_jogar, R.drawable.ic_menu_jogo,
            R.drawable.ic_menu_graficos, R.drawable.ic_menu_desempenho, R.drawable.ic_menu_tela,
            R.drawable.ic_menu_som, R.drawable.ic_menu_idioma, R.drawable.ic_menu_conquistas,
            R.drawable.ic_menu_outros, R.drawable.ic_menu_sobre};

    /**
     * Row and text factory shared by every section builder.
     */
    private Menu menu;
    private LinearLayout side;
    private FrameLayout content;
    /**
     * Index of the section on screen; saved across recreation and reused to rebuild the page after
     * permission, picker and driver test results.
     */
    private int section;
    /**
     * Set only while the home page is shown; show() closes it and clears it before building any
     * page, and home() makes a new one.
     */
    private HomeVideo video;
    /**
     * True between onResume and onPause; home() can run before onResume (from onCreate), so it
     * starts the video only when this is set and otherwise leaves that to onResume.
     */
    private boolean resumed;
    /** The last report made, for the document picker to save. */
    private File report;

    /** The extracted game folder. */
    static File gameRoot() {
        // Both the home page's readiness check and the edition check in play() look for
        // default.xex in this folder.
        return new File(Environment.getExternalStorageDirectory(), "jogos/ForzaHorizon2");
    }

    /** The shader library, next to the game data in the game folder. */
    static File shaderLibrary(Context context) {
        // The Game section reports this file as found or missing with isFile.
        return new File(gameRoot(), "fh2_shaders.nfsp");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resource is read, so strings resolve in the app
        // language; the Language section calls recreate(), which passes through here again with
        // the new choice.
        super.attachBaseContext(AppLanguage.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Diagnostics.recordCrashes(this);
        menu = new Menu(this);
        LinearLayout root = new LinearLayout(this);
        root.setBackgroundColor(Menu.BACKGROUND);
        // The side column gets a slanted panel background; its right padding (28 dp) is wider than
        // the left to keep entries clear of the slant.
        side = menu.column();
        side.setPadding(dp(12), dp(16), dp(28), dp(16));
        side.setBackground(new NeonShapes.SlantedPanel(dp(18), getResources().getDisplayMetrics().density));
        // One clickable entry per title; because only these entries are added to side, child i of
        // side is the entry for section i, which show() relies on for the highlight.
        for (int i = 0; i < titles.length; i++) {
            LinearLayout entry = new LinearLayout(this);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(dp(10), dp(8), dp(10), dp(8));
            ImageView icon = new ImageView(this);
            icon.setImageResource(icons[i]);
            entry.addView(icon, new LinearLayout.LayoutParams(dp(22), dp(22)));
            TextView title = menu.text(AppLanguage.tr(titles[i]), 15, Menu.PRIMARY, false);
            title.setPadding(dp(12), 0, 0, 0);
            entry.addView(title);
            // A copy of the loop counter, since the click lambda needs an effectively final value.
            int index = i;
            entry.setOnClickListener(v -> show(index));
            Menu.pressable(entry);
            side.addView(entry);
        }
        // Lets the ten entries scroll on screens too short to hold them all.
        ScrollView sideScroll = new ScrollView(this);
        sideScroll.setFillViewport(true);
        sideScroll.addView(side);
        // The column is fixed at 210 dp; the content area gets zero width and weight 1 so it takes
        // all the remaining width.
        root.addView(sideScroll, new LinearLayout.LayoutParams(dp(210), LinearLayout.LayoutParams.MATCH_PARENT));
        content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setContentView(root);
        Entry.show(this);
        // Storage is asked for only on a fresh start, not when the activity is recreated after
        // rotation or a language change.
        if (savedInstanceState == null) askForStorage();
        // After recreation the saved section comes back, so a language change lands on the
        // Language page again.
        show(savedInstanceState != null ? savedInstanceState.getInt("section") : HOME);
    }

    /** Every job reads or writes under shared storage: asks for it when the app may not use it. */
    private void askForStorage() {
        // From API 30 (R) shared storage needs all-files access granted in system settings; below
        // that, the two runtime permissions are enough.
        boolean allFiles = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Below R both permissions must be granted; if either is missing the user is asked for
        // both.
        if (allFiles ? Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
                : checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        toast(tr(R.string.to_use_internal_storage_allow_the));
        if (allFiles) {
            // The settings screen's return arrives in onActivityResult with STORAGE, which
            // rebuilds the section.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName())), STORAGE);
        } else {
            // The answer arrives in onRequestPermissionsResult.
            requestPermissions(permissions, STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
        // Rebuilds whatever the outcome, so rows that read storage, such as the found or missing
        // states, show the new access.
        show(section);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Read back in onCreate under the same key.
        state.putInt("section", section);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Continues the home video only when the home page is up.
        if (video != null) video.resume();
    }

    @Override
    protected void onPause() {
        // Cleared before pausing so a home page built while paused waits for onResume.
        resumed = false;
        if (video != null) video.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the home video along with the activity.
        if (video != null) video.close();
        super.onDestroy();
    }

    private int dp(float value) {
        // Converts density-independent pixels to pixels through Menu.
        return Menu.dp(this, value);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private static String tr(int id, Object... args) {
        return AppLanguage.tr(id, args);
    }

    /** Shows a section, built anew from the stored options. */
    void show(int index) {
        // Recorded first so callbacks that rebuild the page (permissions, results, driver test)
        // know what to show.
        section = index;
        for (int i = 0; i < side.getChildCount(); i++) {
            // Highlights only the entry for the chosen index and clears every other entry's
            // background.
            side.getChildAt(i).setBackground(i == index ? Menu.rounded(Menu.ACCENT_SOFT, dp(10)) : null);
        }
        // The old page's video is closed before its views are dropped; only home() creates a new
        // one.
        if (video != null) video.close();
        video = null;
        content.removeAllViews();
        View page;
        // Home is a full-screen layered page; every other section is a padded column headed by its
        // title, inside a ScrollView.
        if (index == HOME) {
            page = home();
        } else {
            LinearLayout column = menu.column();
            column.setPadding(dp(24), dp(24), dp(24), dp(32));
            column.addView(menu.pageTitle(tr(titles[index]), null));
            switch (index) {
                case GAME: game(column); break;
                case GRAPHICS: graphics(column); break;
                case PERFORMANCE: performance(column); break;
                case DISPLAY: display(column); break;
                case VOLUME: volume(column); break;
                case LANGUAGE: language(column); break;
                case ACHIEVEMENTS: achievements(column); break;
                case OTHERS: others(column); break;
                // ABOUT and any index past OTHERS end here.
                default: about(column);
            }
            ScrollView scroll = new ScrollView(this);
            scroll.addView(column);
            page = scroll;
        }
        content.addView(page, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Menu.enter(page);
    }

    // ---- Home ------------------------------------------------------------

    private View home() {
        FrameLayout home = new FrameLayout(this);
        TextureView backdrop = new TextureView(this);
        backdrop.setOpaque(false);
        View layer = new View(this);
        // ARGB colour whose alpha byte 0x8C (140 of 255, about 55 %) darkens the video behind the
        // menu.
        layer.setBackgroundColor(0x8C09090B);
        home.addView(backdrop, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        home.addView(layer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The video draws into the backdrop; its sound starts from the stored flag.
        video = new HomeVideo(backdrop, layer);
        video.setSource(this, GameOptions.flag(this, GameOptions.HOME_VIDEO_SOUND));
        // When home is built before onResume, the video is left paused and onResume starts it.
        if (resumed) video.resume();

        ImageView sound = new ImageView(this);
        sound.setPadding(dp(4), dp(4), dp(4), dp(4));
        showSound(sound);
        sound.setOnClickListener(v -> {
            // Flips and stores the flag first, so the video, the icon and any later rebuild of
            // home all agree on the new setting.
            boolean on = !GameOptions.flag(this, GameOptions.HOME_VIDEO_SOUND);
            GameOptions.flag(this, GameOptions.HOME_VIDEO_SOUND, on);
            video.setSound(on);
            showSound(sound);
        });
        // The sound button sits 16 dp from the top right corner.
        FrameLayout.LayoutParams soundParams = new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP | Gravity.END);
        soundParams.setMargins(0, dp(16), dp(16), 0);
        home.addView(sound, soundParams);

        // Player card and play tile stack in a column pinned to the bottom left.
        LinearLayout column = menu.column();
        column.setPadding(dp(28), 0, dp(28), dp(28));

        LinearLayout card = new LinearLayout(this);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dp(22), dp(10), dp(18), dp(10));
        card.setBackground(new NeonShapes.FadedBorderCard(Menu.GROUP, dp(8), dp(2)));
        ImageView user = new ImageView(this);
        user.setImageResource(R.drawable.ic_usuario);
        card.addView(user, new LinearLayout.LayoutParams(dp(32), dp(32)));
        LinearLayout names = menu.column();
        names.setPadding(dp(12), 0, dp(12), 0);
        names.addView(menu.text(tr(R.string.player_name), 12, Menu.SECONDARY, false));
        names.addView(menu.text(GameOptions.gamertag(this), 18, Menu.PRIMARY, true));
        card.addView(names);
        ImageView edit = new ImageView(this);
        edit.setImageResource(R.drawable.ic_editar);
        edit.setContentDescription(tr(R.string.edit_player_name));
        edit.setOnClickListener(v -> editPlayerName());
        card.addView(edit, new LinearLayout.LayoutParams(dp(28), dp(28)));
        column.addView(card, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Ready when either source play() accepts exists: a chosen ISO or an extracted folder with
        // default.xex; the same flag picks the tile's look and label.
        boolean ready = GameIso.chosen(this) != null || new File(gameRoot(), "default.xex").isFile();
        int height = dp(96);
        // The background's geometry is computed from the density; height must equal the tile's
        // layout height below, since the lean and stripe widths are derived from it.
        PlayBackground background = new PlayBackground(getResources().getDisplayMetrics().density, ready, 8);
        LinearLayout tile = new LinearLayout(this);
        tile.setGravity(Gravity.CENTER_VERTICAL);
        tile.setBackground(background);
        // Padding keeps the icon and label inside the drawn shape: the left side clears the
        // slanted lean plus 8 dp, the right side clears the stripes and the right lean.
        int inset = Math.round(background.inset());
        tile.setPadding(inset + Math.round(background.lean(height)) + dp(8), inset,
                inset + Math.round(background.stripesWidth(height) + background.rightLean(height)), inset);
        ImageView playIcon = new ImageView(this);
        playIcon.setImageResource(R.drawable.ic_jogar);
        tile.addView(playIcon, new LinearLayout.LayoutParams(dp(34), dp(34)));
        LinearLayout label = menu.column();
        label.setPadding(dp(12), 0, 0, 0);
        if (ready) {
            label.addView(menu.text(tr(R.string.play), 24, Menu.PRIMARY, true));
            label.addView(menu.text(tr(R.string.ready_to_play), 13, Menu.PRIMARY, false));
        } else {
            label.addView(menu.text(tr(R.string.game_not_found), 18, Menu.SECONDARY, true));
        }
        tile.addView(label);
        // A tap starts with an intent without extras, using the stored options; a long press
        // offers the one-run variants instead.
        tile.setOnClickListener(v -> play(new Intent()));
        tile.setOnLongClickListener(v -> {
            playVariants();
            return true;
        });
        // The tile is 360 dp wide and 96 dp high, the height the padding above was computed for.
        Menu.pressable(tile);
        LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(dp(360), height);
        tileParams.topMargin = dp(14);
        column.addView(tile, tileParams);

        home.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        return home;
    }

    private void showSound(ImageView sound) {
        boolean on = GameOptions.flag(this, GameOptions.HOME_VIDEO_SOUND);
        sound.setImageResource(on ? R.drawable.ic_som_ligado : R.drawable.ic_som_desligado);
        sound.setContentDescription(tr(on ? R.string.video_sound_on : R.string.video_sound_off));
    }

    private void editPlayerName() {
        EditText field = new EditText(this);
        field.setSingleLine(true);
        field.setText(GameOptions.gamertag(this));
        field.setHint(tr(R.string.player_name_rules));
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(tr(R.string.edit_player_name))
                .setView(field)
                .setPositiveButton(tr(R.string.ok), (d, w) -> {
                    // The name is cleaned before the empty check, so input that cleans down to
                    // nothing is refused and nothing is stored.
                    String tag = GameOptions.cleanGamertag(field.getText().toString());
                    if (tag.isEmpty()) {
                        toast(tr(R.string.player_name_empty));
                        return;
                    }
                    GameOptions.set(this, GameOptions.GAMERTAG, tag);
                    // Rebuilds home so the card shows the new name.
                    show(HOME);
                })
                .setNegativeButton(tr(R.string.cancel), null)
                .show();
    }

    /** Starts the game, after a warning when the folder's edition isn't supported. */
    private void play(Intent intent) {
        // A chosen ISO takes precedence: the folder is not hashed and no edition warning is shown.
        boolean iso = GameIso.chosen(this) != null;
        GameEdition edition = iso ? null : GameEdition.of(this, gameRoot());
        // With neither an ISO nor a readable default.xex there is nothing to start.
        if (!iso && edition == null) {
            toast(tr(R.string.game_not_found));
            return;
        }
        // An edition whose digest is not in the supported list asks first; Play anyway launches
        // with the same intent and Cancel changes nothing.
        if (edition != null && !edition.supported()) {
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle(tr(R.string.unsupported_game_edition))
                    .setMessage(tr(R.string.the_game_may_not_start_with))
                    .setPositiveButton(tr(R.string.play_anyway), (d, w) -> launch(intent))
                    .setNegativeButton(tr(R.string.cancel), null)
                    .show();
            return;
        }
        launch(intent);
    }

    private void launch(Intent intent) {
        // Recorded before the game activity is started.
        Diagnostics.recordLaunch(this);
        // setClass keeps any extras the caller put on the intent, so one-run variants reach
        // GameActivity.
        startActivity(intent.setClass(this, GameActivity.class));
    }

    /** The one-run variants that GameActivity reads from its extras. */
    private void playVariants() {
        // The item positions drive the click handler: 0 is the usage overlay, 1 to 3 are
        // resolutions, 4 asks for arguments.
        String resolution = tr(R.string.resolution) + ": ";
        String[] items = {tr(R.string.show_gpu_cpu_and_ram_use), resolution + "480p",
                resolution + "720p", resolution + tr(R.string.native_resolution), "--name=value"};
        String[] resolutions = {GameOptions.RES_480P, GameOptions.RES_720P, GameOptions.RES_NATIVE};
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(tr(R.string.play))
                .setItems(items, (d, which) -> {
                    // For the resolution items the position minus one indexes resolutions; for
                    // example which = 2 gives resolutions[1], the 720p value.
                    if (which == 0) play(new Intent().putExtra("fh2.uso", true));
                    else if (which < 4) play(new Intent().putExtra("fh2.resolucao", resolutions[which - 1]));
                    else askArguments();
                })
                .show();
    }

    private void askArguments() {
        EditText field = new EditText(this);
        field.setHint("--fps=60 --name=value");
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(tr(R.string.play))
                .setView(field)
                .setPositiveButton(tr(R.string.play), (d, w) -> {
                    // Trimmed first so leading or trailing spaces don't add empty tokens to the
                    // split.
                    String text = field.getText().toString().trim();
                    // An empty field sends a zero-length array, since splitting an empty string
                    // would give one empty argument instead.
                    play(new Intent().putExtra("fh2.args", text.isEmpty() ? new String[0] : text.split("\\s+")));
                })
                .setNegativeButton(tr(R.string.cancel), null)
                .show();
    }

    // ---- Game ------------------------------------------------------------

    private void game(LinearLayout page) {
        File iso = GameIso.chosen(this);
        File library = shaderLibrary(this);
        boolean xex = new File(gameRoot(), "default.xex").isFile();
        List<View> rows = new ArrayList<>();
        // Three status rows: the folder with its default.xex, the chosen ISO path, and the shader
        // library.
        rows.add(menu.statusRow(tr(R.string.game_folder), gameRoot().getPath(), xex,
                tr(xex ? R.string.found : R.string.missing)));
        rows.add(menu.statusRow(tr(R.string.image), iso != null ? iso.getPath() : null, iso != null,
                tr(iso != null ? R.string.found : R.string.missing)));
        rows.add(menu.statusRow(tr(R.string.shader_library), tr(R.string.fh2_shaders_nfsp_next_to_the),
                library.isFile(), tr(library.isFile() ? R.string.found : R.string.missing)));
        // The ISO action reads as use or change depending on whether one is set; either way it
        // opens the document picker.
        rows.add(menu.actionRow(tr(iso == null ? R.string.use_the_game_iso : R.string.change_the_iso),
                tr(R.string.a_disc_image_the_xbox_360), false, v -> pick(PICK_ISO)));
        if (iso != null) {
            rows.add(menu.actionRow(tr(R.string.stop_using_the_iso), null, true, v -> {
                // Clears the stored path and rebuilds so the status rows and actions follow.
                GameOptions.set(this, GameOptions.GAME_ISO, "");
                show(GAME);
            }));
        }
        page.addView(menu.group(rows.toArray(new View[0])));

        page.addView(menu.header(tr(R.string.language)));
        GameOptions.GameLanguage current = GameOptions.gameLanguage(this);
        // Labels are parallel to GAME_LANGUAGES; voiced languages get a suffix.
        String[] labels = new String[GameOptions.GAME_LANGUAGES.length];
        // Stays 0 when the current language is not found in the list by identity.
        int chosen = 0;
        for (int i = 0; i < labels.length; i++) {
            GameOptions.GameLanguage language = GameOptions.GAME_LANGUAGES[i];
            labels[i] = language.name + (language.voiceOver ? " · " + tr(R.string.voiced) : "");
            if (language == current) chosen = i;
        }
        page.addView(menu.group(menu.dropdownRow(tr(R.string.the_game_s_language_and_this),
                tr(current.description), labels, chosen, index -> {
                    // Stores the chosen code and rebuilds so the row's description follows the new
                    // language.
                    GameOptions.set(this, GameOptions.GAME_LANGUAGE, GameOptions.GAME_LANGUAGES[index].code);
                    show(GAME);
                })));
        page.addView(menu.footer(tr(R.string.every_language_on_the_disc_texts)));

        page.addView(menu.header(tr(R.string.game_and_saves)));
        page.addView(menu.group(
                menu.actionRow(tr(R.string.export_the_save), tr(R.string.export_copies_your_progress_profile_and),
                        false, v -> {
                            try {
                                // The toast names the export folder returned by SaveTransfer; any
                                // failure shows its message instead.
                                toast(tr(R.string.save_exported_to_jogos, SaveTransfer.export(this).getPath()));
                            } catch (Exception e) {
                                toast(tr(R.string.could_not_export, e.getMessage()));
                            }
                        }),
                menu.actionRow(tr(R.string.import_a_save), tr(R.string.from_an_export_or_an_automatic),
                        false, v -> importSave())));
        page.addView(menu.footer(tr(R.string.saves_exportados_or_saves)));
    }

    private void importSave() {
        List<File> folders = SaveTransfer.importable();
        // Nothing to choose from: the user is told and no dialog opens.
        if (folders.isEmpty()) {
            toast(tr(R.string.no_save_to_import_in_jogos));
            return;
        }
        String[] names = new String[folders.size()];
        for (int i = 0; i < names.length; i++) {
            // Each entry is shown as parent/name so folders with the same name under different
            // parents can be told apart; names stays parallel to folders, so which indexes both.
            names[i] = folders.get(i).getParentFile().getName() + "/" + folders.get(i).getName();
        }
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(tr(R.string.import_a_save))
                .setItems(names, (d, which) -> new AlertDialog.Builder(this,
                        android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle(tr(R.string.replace_the_current_progress))
                        .setMessage(tr(R.string.the_save_from_replaces_the_current, names[which]))
                        .setPositiveButton(tr(R.string.import_save), (d2, w) -> {
                            try {
                                // Runs only after the second dialog confirms that the current
                                // progress will be replaced.
                                SaveTransfer.importFrom(this, folders.get(which));
                                toast(tr(R.string.save_imported_from, names[which]));
                            } catch (Exception e) {
                                toast(tr(R.string.could_not_import, e.getMessage()));
                            }
                        })
                        .setNegativeButton(tr(R.string.cancel), null)
                        .show())
                .show();
    }

    private void pick(int request) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(request == PICK_DRIVER ? "application/zip" : "*/*");
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Handled before the data check, since the settings screen returns no data and would
        // otherwise return early without rebuilding.
        if (request == STORAGE) show(section);
        // Cancelled pickers, and results without a URI, stop here.
        if (result != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        if (request == PICK_ISO) {
            File iso = GameIso.pathOf(this, uri);
            // A null reason means the file is accepted: an unresolvable URI gives a not-found
            // message, otherwise GameIso.check returns its own message or null.
            String reason = iso == null ? tr(R.string.could_not_find_that_iso_s, uri) : GameIso.check(iso);
            if (reason == null) {
                GameOptions.set(this, GameOptions.GAME_ISO, iso.getPath());
                reason = tr(R.string.iso_chosen);
            }
            toast(reason);
        } else if (request == PICK_DRIVER) {
            try {
                GpuDrivers.importZip(this, uri);
                toast(tr(R.string.driver_imported));
            } catch (Exception e) {
                toast(tr(R.string.could_not_import_the_driver, e.getMessage()));
            }
        } else if (request == SAVE_REPORT) {
            // The report may be missing (none made yet in this instance) or deleted since it was
            // offered.
            if (report == null || !report.isFile()) {
                toast(tr(R.string.the_report_is_no_longer_there));
                return;
            }
            try (InputStream in = new FileInputStream(report);
                 OutputStream out = getContentResolver().openOutputStream(uri)) {
                // Copies in 64 KiB chunks until read returns -1; both streams close through
                // try-with-resources.
                byte[] chunk = new byte[65536];
                int n;
                while ((n = in.read(chunk)) > 0) out.write(chunk, 0, n);
                toast(tr(R.string.diagnostics_saved));
            } catch (Exception e) {
                toast(tr(R.string.could_not_save_the_zip, e.getMessage()));
            }
        }
        // Rebuilds so rows reflect the new ISO, driver or saved file.
        show(section);
    }

    // ---- Graphics ----------------------------------------------------------

    private LinearLayout flagRow(String key, int title, int detail) {
        // The toggle writes the flag as soon as it changes.
        return menu.toggleRow(tr(title), tr(detail), GameOptions.flag(this, key),
                on -> GameOptions.flag(this, key, on));
    }

    private LinearLayout choice(String key, int title, int detail, String[] labels, String[] values,
                                Menu.OnChoice then) {
        // A detail id of 0 means the row has no detail line.
        return menu.choiceRow(key, tr(title), detail == 0 ? null : tr(detail), labels, values, then);
    }

    /** A slider under its title and detail; callers show its value after the title. */
    private LinearLayout sliderRow(int title, int detail, float min, float max, float step, float value,
                                   Slider.OnChangeListener listener) {
        Slider slider = menu.slider(min, max, step, value);
        LinearLayout row = menu.stackedRow(tr(title), tr(detail), slider);
        slider.addOnChangeListener(listener);
        return row;
    }

    private static void titled(LinearLayout row, int title, String value) {
        // Shows the current value after the title, separated by two spaces.
        Menu.titleOf(row).setText(tr(title) + "  " + value);
    }

    private void graphics(LinearLayout page) {
        // Rows that work only with the native renderer; they are disabled at the end when another
        // renderer is chosen.
        List<LinearLayout> nativeOnly = new ArrayList<>();
        LinearLayout renderScale = renderScaleRow();
        page.addView(menu.group(
                choice(GameOptions.RENDERER, R.string.renderer, R.string.pick_the_renderer_the_options_below,
                        new String[]{tr(R.string.native_recommended), tr(R.string.emulated)},
                        new String[]{"native", "emulated"}, value -> show(GRAPHICS)),
                choice(GameOptions.RESOLUTION, R.string.resolution, R.string.size_of_the_final_image_on,
                        new String[]{"480p", "720p", tr(R.string.native_resolution)},
                        new String[]{GameOptions.RES_480P, GameOptions.RES_720P, GameOptions.RES_NATIVE}, null),
                renderScale));

        page.addView(menu.header(tr(R.string.image)));
        LinearLayout fsr = fsrRow();
        // A one-element array lets the slider's listener reach the row that the same call creates.
        LinearLayout[] sharpness = new LinearLayout[1];
        sharpness[0] = sliderRow(R.string.extra_sharpness_cas_fsr, R.string.extra_sharpness_on_top_of_cas,
                0, 100, 5, Integer.parseInt(GameOptions.get(this, GameOptions.SHARPNESS)), (s, v, user) -> {
                    GameOptions.set(this, GameOptions.SHARPNESS, String.valueOf(Math.round(v)));
                    titled(sharpness[0], R.string.extra_sharpness_cas_fsr, Math.round(v) + " %");
                });
        // Sets the title's value once up front, since the listener runs only on changes.
        titled(sharpness[0], R.string.extra_sharpness_cas_fsr, GameOptions.get(this, GameOptions.SHARPNESS) + " %");
        // Keeps rows that depend on the scaling mode enabled or not; for example bilinear disables
        // the FSR mode and sharpness rows and enables the render scale.
        Menu.OnChoice scaling = value -> {
            Menu.setRowEnabled(fsr, "fsr".equals(value));
            // The FSR mode sets the render scale.
            Menu.setRowEnabled(renderScale, !"fsr".equals(value));
            // Sharpness applies only to the CAS and FSR modes.
            Menu.setRowEnabled(sharpness[0], "cas".equals(value) || "fsr".equals(value));
        };
        page.addView(menu.group(
                choice(GameOptions.SCALING, R.string.scaling_to_the_screen, R.string.how_the_image_is_brought_to,
                        new String[]{tr(R.string.off_feminine), "Bilinear", "CAS", "FSR"},
                        new String[]{"off", "bilinear", "cas", "fsr"}, scaling),
                fsr, sharpness[0]));
        // Called once by hand with the stored mode so the dependent rows start in the right state.
        scaling.chosen(GameOptions.get(this, GameOptions.SCALING));

        // Built directly from menu, with no change callback.
        LinearLayout samples = menu.choiceRow(GameOptions.MSAA_SAMPLES, "MSAA", tr(R.string.msaa_2x_4x_draws_the_3d),
                new String[]{"2x", "4x"}, new String[]{"2", "4"});
        LinearLayout quality = choice(GameOptions.FXAA_QUALITY, R.string.fxaa_quality,
                R.string.high_smooths_more_edges_the_faint, new String[]{tr(R.string.medium), tr(R.string.high)},
                new String[]{"normal", "high"}, null);
        // Enables the sample count row only for MSAA and the quality row only for FXAA.
        Menu.OnChoice antiAliasing = value -> {
            Menu.setRowEnabled(samples, "msaa".equals(value));
            Menu.setRowEnabled(quality, "fxaa".equals(value));
        };
        LinearLayout shadows = choice(GameOptions.SHADOW_MAP_SCALE, R.string.shadow_quality,
                R.string.size_of_the_sun_s_shadow, new String[]{tr(R.string.low), tr(R.string.medium), tr(R.string.high)},
                new String[]{"50", "75", "100"}, null);
        nativeOnly.add(shadows);
        page.addView(menu.group(
                choice(GameOptions.ANTI_ALIASING, R.string.anti_aliasing, R.string.smooths_jagged_edges_msaa_is_the,
                        new String[]{tr(R.string.off_masculine), "FXAA", "MSAA"},
                        new String[]{"off", "fxaa", "msaa"}, antiAliasing),
                samples, quality,
                choice(GameOptions.ANISOTROPIC, R.string.anisotropic_filtering, R.string.sharper_textures_seen_at_an_angle,
                        new String[]{tr(R.string.off_plural), "2x", "4x", "16x"},
                        new String[]{"0", "2", "3", "5"}, null),
                shadows));
        // Applies the stored anti-aliasing mode to its dependent rows once, as the scaling
        // listener is above.
        antiAliasing.chosen(GameOptions.get(this, GameOptions.ANTI_ALIASING));

        page.addView(menu.header(tr(R.string.world_detail)));
        List<View> world = new ArrayList<>();
        // keys and texts are parallel: row i uses keys[i] with the title and description in
        // texts[i].
        String[] keys = {GameOptions.WORLD_GRASS, GameOptions.WORLD_OBJECTS, GameOptions.WORLD_REFLECTIONS,
                GameOptions.WORLD_SHADOWS, GameOptions.WORLD_CROWD};
        int[][] texts = {{R.string.world_grass, R.string.world_grass_description},
                {R.string.world_objects, R.string.world_objects_description},
                {R.string.world_reflections, R.string.world_reflections_description},
                {R.string.world_shadows, R.string.world_shadows_description},
                {R.string.world_crowd, R.string.world_crowd_description}};
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            int title = texts[i][0];
            // The slider moves over positions in this factor list, not over the factors
            // themselves.
            float[] factors = GameOptions.worldFactors(key);
            float current = GameOptions.worldFactor(this, key);
            int at = 0;
            // Starts at the last position whose factor equals the stored one exactly, or at 0 if
            // none does.
            for (int f = 0; f < factors.length; f++) if (factors[f] == current) at = f;
            LinearLayout[] row = new LinearLayout[1];
            // Runs from 0 to the last index in steps of 1; with factors {0.5, 1, 2} and a stored
            // 1, the slider starts at 1, and moving it to 2 stores factor 2 and shows ×2.0.
            row[0] = sliderRow(title, texts[i][1], 0, factors.length - 1, 1, at, (s, v, user) -> {
                float factor = factors[Math.round(v)];
                GameOptions.worldFactor(this, key, factor);
                titled(row[0], title, "×" + factor);
            });
            titled(row[0], title, "×" + current);
            world.add(row[0]);
        }
        LinearLayout foliage = flagRow(GameOptions.FOLIAGE_COVERAGE, R.string.foliage_coverage,
                R.string.foliage_coverage_description);
        nativeOnly.add(foliage);
        world.add(foliage);
        world.add(flagRow(GameOptions.REFLECTION_STAGGER, R.string.reflection_stagger,
                R.string.reflection_stagger_description));
        page.addView(menu.group(world.toArray(new View[0])));
        page.addView(menu.footer(tr(R.string.world_detail_footer)));
        // Applied after every row exists, using the renderer stored when the page was built.
        for (LinearLayout row : nativeOnly) Menu.setRowEnabled(row, GameOptions.nativeRenderer(this));
    }

    /** The render scale in eighths; the native renderer takes even eighths only. */
    private LinearLayout renderScaleRow() {
        boolean nativeRenderer = GameOptions.nativeRenderer(this);
        // The stored percentage is turned into eighths for the slider, taking the renderer into
        // account.
        int eighths = GameOptions.renderScaleEighths(GameOptions.renderScalePercent(this), nativeRenderer);
        LinearLayout[] row = new LinearLayout[1];
        row[0] = sliderRow(R.string.render_resolution, R.string.how_much_of_the_xbox_360,
                nativeRenderer ? 2 : 1, 8, nativeRenderer ? 2 : 1, eighths, (s, v, user) -> {
                    // Integer division truncates: 3 eighths gives 300 / 8 = 37 %, 1 eighth gives
                    // 12 %.
                    int percent = Math.round(v) * 100 / 8;
                    GameOptions.set(this, GameOptions.RENDER_SCALE, String.valueOf(percent));
                    titled(row[0], R.string.render_resolution, percent + " %");
                });
        // Same truncation for the initial title, so it matches the percentage the listener would
        // store.
        titled(row[0], R.string.render_resolution, eighths * 100 / 8 + " %");
        return row[0];
    }

    private LinearLayout fsrRow() {
        // Parallel to labels; listRow stores values[index] for the chosen label.
        String[] values = {"mega_quality", "ultra_quality", "quality", "balanced", "performance", "ultra_performance"};
        String[] labels = {tr(R.string.mega_quality), tr(R.string.ultra_quality), tr(R.string.quality),
                tr(R.string.balanced), tr(R.string.performance), tr(R.string.ultra_performance)};
        return listRow(GameOptions.FSR_MODE, R.string.fsr_mode, R.string.shortcut_render_scale_fsr_1_0, values, labels);
    }

    // ---- Performance -------------------------------------------------------

    private void performance(LinearLayout page) {
        LinearLayout frameGen = flagRow(GameOptions.FRAME_GEN, R.string.frame_gen, R.string.frame_gen_description);
        ((ViewGroup) Menu.titleOf(frameGen).getParent()).addView(
                menu.badge(tr(R.string.frame_gen_beta), Menu.AMBER), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        page.addView(menu.group(
                choice(GameOptions.FPS, R.string.fps_limit, R.string.the_game_s_cap_30_is,
                        new String[]{"30", "60", tr(R.string.free)}, new String[]{"30", "60", "0"}, null),
                frameGen,
                choice(GameOptions.PRESENT_MODE, R.string.present_mode, R.string.fifo_waits_for_the_screen_s,
                        new String[]{"FIFO", "Mailbox"}, new String[]{"fifo", "mailbox"}, null),
                flagRow(GameOptions.ADAPTIVE_VBLANK, R.string.adaptive_vblank, R.string.a_frame_that_misses_the_vsync),
                flagRow(GameOptions.PRESENT_THREAD, R.string.present_thread, R.string.present_thread_desc)));

        page.addView(menu.header(tr(R.string.processor)));
        // Built first so the pin toggle's listener can enable or disable it.
        LinearLayout fastest = flagRow(GameOptions.JOGO_RAPIDO, R.string.fastest_core_for_the_game,
                R.string.the_processor_and_the_gpu_driver);
        LinearLayout pin = menu.toggleRow(tr(R.string.pin_threads_to_cores), tr(R.string.keeps_the_game_on_the_processor),
                GameOptions.flag(this, GameOptions.PIN_THREADS), on -> {
                    GameOptions.flag(this, GameOptions.PIN_THREADS, on);
                    // The fastest-core row applies only while threads are pinned.
                    Menu.setRowEnabled(fastest, on);
                });
        // Sets the row's initial state from the stored pin flag.
        Menu.setRowEnabled(fastest, GameOptions.flag(this, GameOptions.PIN_THREADS));
        page.addView(menu.group(
                GameOptions.PERFORMANCE_HINTS_IN_MENU ? flagRow(GameOptions.PERFORMANCE_HINTS,
                        R.string.performance_hints_adpf, R.string.tells_android_how_long_each_frame) : null,
                pin, fastest,
                flagRow(GameOptions.STEP_PACING, R.string.step_pacing, R.string.step_pacing_description),
                flagRow(GameOptions.AUDIO_WORKER, R.string.decode_audio_in_the_background,
                        R.string.on_a_thread_of_its_own)));

        page.addView(menu.header(tr(R.string.renderer)));
        List<LinearLayout> rows = new ArrayList<>();
        rows.add(flagRow(GameOptions.ONE_PASS, R.string.scene_in_one_pass, R.string.the_game_draws_the_scene_in));
        rows.add(flagRow(GameOptions.RESOLVE_SHORTCUT, R.string.direct_copies_to_textures,
                R.string.experimental_when_the_game_copies_an));
        rows.add(flagRow(GameOptions.ASYNC_SHADERS, R.string.compile_shaders_in_the_background,
                R.string.opens_the_driver_the_way_the));
        // nativeKeys and texts are parallel; each row is disabled unless the stored renderer is
        // native, and the page rebuilds on every visit, so a renderer change on Graphics shows
        // here next time.
        String[] nativeKeys = {GameOptions.LAZY_COMPOSITE, GameOptions.VERTEX_CACHE, GameOptions.INDEX_CACHE,
                GameOptions.VERTEX_NO_WAIT, GameOptions.EXACT_TARGETS, GameOptions.REFLECTION_MIPS,
                GameOptions.TIGHT_AREA};
        int[][] texts = {{R.string.deferred_scene_copy, R.string.experimental_the_copy_of_the_finished},
                {R.string.vertex_cache_across_frames, R.string.reuses_the_vertices_the_game_has},
                {R.string.index_cache_across_frames, R.string.reuses_the_already_converted_indices_the},
                {R.string.vertices_without_waiting_between_passes, R.string.the_gpu_starts_a_pass_s},
                {R.string.small_targets_at_exact_size, R.string.creates_the_small_render_targets_reflect},
                {R.string.reflection_mips_in_one_pass, R.string.draws_the_reflection_mips_level_by_level},
                {R.string.tight_pass_area, R.string.tight_pass_area_description}};
        boolean nativeRenderer = GameOptions.nativeRenderer(this);
        for (int i = 0; i < nativeKeys.length; i++) {
            LinearLayout row = flagRow(nativeKeys[i], texts[i][0], texts[i][1]);
            Menu.setRowEnabled(row, nativeRenderer);
            rows.add(row);
        }
        page.addView(menu.group(rows.toArray(new View[0])));

        page.addView(menu.header(tr(R.string.restore_defaults)));
        page.addView(menu.group(menu.actionRow(tr(R.string.restore_defaults),
                tr(R.string.restore_defaults_description), true, v ->
                        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                                .setTitle(tr(R.string.restore_defaults_question))
                                .setMessage(tr(R.string.restore_defaults_message))
                                .setPositiveButton(tr(R.string.restore), (d, w) -> {
                                    // Restores first, then rebuilds so every row shows the
                                    // defaults.
                                    GameOptions.restoreDefaults(this);
                                    toast(tr(R.string.defaults_restored));
                                    show(PERFORMANCE);
                                })
                                .setNegativeButton(tr(R.string.cancel), null)
                                .show())));
    }

    // ---- Display, volume and language ---------------------------------------

    private void display(LinearLayout page) {
        page.addView(menu.group(menu.toggleRow(tr(R.string.stretch_to_the_whole_screen),
                tr(R.string.image_stretched_to_the_whole_screen), GameOptions.stretch(this),
                on -> GameOptions.stretch(this, on))));
        page.addView(menu.header(tr(R.string.touch_controls)));
        // The stored steering lock is a fraction; it is shown as a whole percentage, so 0.75
        // becomes 75.
        int lock = Math.round(GameOptions.arrowLock(this) * 100);
        LinearLayout[] strength = new LinearLayout[1];
        // The slider allows 40 to 100 %; its value is stored divided by 100, so 60 is saved as
        // 0.6.
        strength[0] = sliderRow(R.string.arrow_steering_strength, R.string.how_far_the_arrows_turn_the_wheel,
                40, 100, 1, lock, (s, v, user) -> {
                    GameOptions.arrowLock(this, v / 100f);
                    titled(strength[0], R.string.arrow_steering_strength, Math.round(v) + " %");
                });
        titled(strength[0], R.string.arrow_steering_strength, lock + " %");
        page.addView(menu.group(menu.toggleRow(tr(R.string.steer_with_arrows),
                tr(R.string.two_arrows_on_the_left_instead), GameOptions.steeringArrows(this),
                on -> GameOptions.steeringArrows(this, on)), strength[0]));
        // The HDR section appears only when the device reports HDR capabilities.
        if (GameOptions.hdrCapabilities(this) != null) {
            page.addView(menu.header(tr(R.string.hdr)));
            page.addView(menu.group(
                    flagRow(GameOptions.HDR, R.string.hdr_output, R.string.the_screen_s_hdr_mode_with),
                    listRow(GameOptions.HDR_PAPER_WHITE, R.string.hdr_white, R.string.how_bright_white_menus_and_the,
                            GameOptions.HDR_PAPER_WHITES, suffixed(GameOptions.HDR_PAPER_WHITES, " nits")),
                    listRow(GameOptions.HDR_HIGHLIGHTS, R.string.hdr_highlights, R.string.how_far_the_scene_s_brightest,
                            GameOptions.HDR_HIGHLIGHT_LEVELS, GameOptions.HDR_HIGHLIGHT_LEVELS),
                    listRow(GameOptions.HDR_PEAK, R.string.hdr_peak, R.string.how_bright_the_highlights_may_get,
                            GameOptions.HDR_PEAKS, new String[]{tr(R.string.hdr_peak_auto),
                                    tr(R.string.hdr_peak_reported), "1500 nits"})));
        }
        page.addView(menu.header(tr(R.string.overlay)));
        page.addView(menu.group(
                flagRow(GameOptions.SHOW_FPS, R.string.show_fps, R.string.a_counter_in_the_corner_frames),
                flagRow(GameOptions.SHOW_USAGE, R.string.show_gpu_cpu_and_ram_use, R.string.under_the_fps_gpu_load_the)));
    }

    private static String[] suffixed(String[] values, String suffix) {
        String[] labels = new String[values.length];
        // Builds each label as the value plus the suffix, in the same order.
        for (int i = 0; i < values.length; i++) labels[i] = values[i] + suffix;
        return labels;
    }

    private LinearLayout listRow(String key, int title, int detail, String[] values, String[] labels) {
        return menu.dropdownRow(tr(title), tr(detail), labels,
                java.util.Arrays.asList(values).indexOf(GameOptions.get(this, key)),
                index -> GameOptions.set(this, key, values[index]));
    }

    private void volume(LinearLayout page) {
        // Passing 0 as the detail gives a row with no detail text.
        page.addView(menu.group(choice(GameOptions.VOLUME, R.string.game_volume, 0,
                new String[]{"100 %", "150 %", "200 %"}, new String[]{"100", "150", "200"}, null)));
        page.addView(menu.footer(tr(R.string.above_normal_the_sound_may_distort)));
        page.addView(menu.header(tr(R.string.vibration)));
        page.addView(menu.group(
                flagRow(GameOptions.VIBRATION_PHONE, R.string.vibration, R.string.makes_the_phone_vibrate_when_the),
                choice(GameOptions.VIBRATION_MODE, R.string.vibration_mode, R.string.choose_what_vibrates_when_the_game,
                        new String[]{tr(R.string.phone_only), tr(R.string.gamepad_only), tr(R.string.phone_and_gamepad)},
                        new String[]{"phone", "gamepad", "both"}, null)));
    }

    private void language(LinearLayout page) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < AppLanguage.CODES.length; i++) {
            String code = AppLanguage.CODES[i];
            // A null name means following the system language, shown with a translated label.
            String name = AppLanguage.NAMES[i] == null ? tr(R.string.app_language_system) : AppLanguage.NAMES[i];
            // The checked row is the one whose position equals the chosen language index.
            rows.add(menu.checkRow(name, null, i == AppLanguage.chosen(this), v -> {
                GameOptions.set(this, GameOptions.APP_LANGUAGE, code);
                // Recreates so attachBaseContext wraps the new language; the saved section brings
                // the user back here.
                recreate();
            }));
        }
        page.addView(menu.header(tr(R.string.app_language)));
        page.addView(menu.group(rows.toArray(new View[0])));
    }

    // ---- Achievements ----------------------------------------------------------

    private void achievements(LinearLayout page) {
        List<Achievements.Entry> entries = Achievements.load(this);
        // With no achievements there is only a note and no group.
        if (entries.isEmpty()) {
            page.addView(menu.footer(tr(R.string.no_achievements_yet)));
            return;
        }
        List<View> rows = new ArrayList<>();
        DateFormat date = DateFormat.getDateInstance(DateFormat.MEDIUM, AppLanguage.locale());
        for (Achievements.Entry entry : entries) {
            // Hidden only while a secret achievement is still locked; its title and description
            // are then masked.
            boolean hidden = entry.secret && !entry.unlocked();
            String detail = hidden ? tr(R.string.keep_playing_to_find_out)
                    : entry.unlocked() ? entry.description : entry.lockedDescription;
            if (entry.unlocked()) {
                // Unlocked entries get the unlock date on a new line, formatted in the app locale.
                detail += "\n" + tr(R.string.unlocked_on, date.format(new Date(entry.unlockedAtMillis)));
            }
            LinearLayout row = menu.row(hidden ? tr(R.string.secret_achievement) : entry.label, detail,
                    menu.text(entry.gamerscore + " G", 14, entry.unlocked() ? Menu.ACCENT_TEXT : Menu.TERTIARY, true));
            ImageView icon = new ImageView(this);
            // An unlocked entry without an icon file keeps an empty image view, so rows stay
            // aligned; locked ones show a padlock.
            if (entry.unlocked() && entry.icon != null) {
                icon.setImageBitmap(BitmapFactory.decodeFile(entry.icon.getPath()));
            } else if (!entry.unlocked()) {
                icon.setImageResource(R.drawable.ic_cadeado);
            }
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            iconParams.rightMargin = dp(14);
            ((ViewGroup) row.getChildAt(1)).addView(icon, 0, iconParams);
            rows.add(row);
        }
        page.addView(menu.group(rows.toArray(new View[0])));
    }

    // ---- Others and about ----------------------------------------------------

    private void others(LinearLayout page) {
        String chosenName = GameOptions.get(this, GameOptions.DRIVER);
        // Null when no driver is chosen or the stored name is no longer installed; the footer
        // below tells the two apart.
        GpuDrivers.Driver chosen = GpuDrivers.find(this, chosenName);
        page.addView(menu.header(tr(R.string.gpu_driver)));
        List<View> rows = new ArrayList<>();
        rows.add(menu.row("GPU", GpuDrivers.gpuName(this), null));
        // The system entry is checked whenever chosen is null, including a stored name that no
        // longer matches any driver.
        rows.add(menu.checkRow(tr(R.string.system_driver), null, chosen == null, v -> chooseDriver("")));
        for (GpuDrivers.Driver driver : GpuDrivers.list(this)) {
            // Choosing a driver stores its name; the check mark compares names with the stored
            // one.
            rows.add(menu.checkRow(driver.name, driver.library, driver.name.equals(chosenName),
                    v -> chooseDriver(driver.name)));
        }
        rows.add(menu.actionRow(tr(R.string.import_a_driver_zip), tr(R.string.import_an_android_driver_s_zip),
                false, v -> pick(PICK_DRIVER)));
        if (chosen != null) {
            rows.add(menu.actionRow(tr(R.string.delete_the_chosen_one), chosen.name, true, v -> {
                GpuDrivers.remove(this, chosen);
                // Deleting the chosen driver also falls back to the system driver.
                GameOptions.set(this, GameOptions.DRIVER, "");
                show(OTHERS);
            }));
        }
        // The last test result stored for this name; the row shows its vulkan field, or the whole
        // object when that field is absent.
        JSONObject probe = GpuDrivers.lastProbe(this, chosenName);
        rows.add(menu.actionRow(tr(R.string.test_the_driver), probe == null ? tr(R.string.not_tested_yet)
                : probe.optString("vulkan", probe.toString()), false, v -> testDriver(chosen)));
        page.addView(menu.group(rows.toArray(new View[0])));
        // A stored name with no matching driver means it was removed.
        if (!chosenName.isEmpty() && chosen == null) {
            page.addView(menu.footer(tr(R.string.the_driver_is_no_longer_installed)));
        }
        if (chosen != null && chosen.isTurnip() && !GpuDrivers.isAdreno(this)) {
            page.addView(menu.footer(tr(R.string.turnip_and_qualcomm_drivers_are_for)));
        }

        page.addView(menu.header(tr(R.string.diagnostics)));
        page.addView(menu.group(menu.actionRow(tr(R.string.create_report),
                tr(R.string.logs_and_device_information_in_a), false, v -> new Thread(() -> {
                    boolean root = RootDiagnostics.available();
                    runOnUiThread(() -> askReport(root));
                }).start())));

        page.addView(menu.header(tr(R.string.verbose_log)));
        page.addView(menu.group(
                flagRow(GameOptions.VERBOSE_LOG, R.string.verbose_log, R.string.writes_every_repetition_of_the_messages),
                flagRow(GameOptions.GPU_MEASUREMENTS, R.string.measure_the_gpu_in_the_logs,
                        R.string.writes_to_the_log_how_long),
                flagRow(GameOptions.ROOT_PROFILE, R.string.record_a_performance_profile_root,
                        R.string.next_game_only_after_60_s)));
    }

    private void chooseDriver(String name) {
        // An empty name selects the system driver.
        GameOptions.set(this, GameOptions.DRIVER, name);
        toast(tr(R.string.driver_chosen));
        show(OTHERS);
    }

    /** Runs the driver test off the main thread, giving up after 20 s. */
    private void testDriver(GpuDrivers.Driver driver) {
        // Read before the test starts so the result is saved under the name chosen at that moment.
        String name = GameOptions.get(this, GameOptions.DRIVER);
        toast(tr(R.string.testing));
        // The probe runs as a FutureTask on a daemon thread so a hung test doesn't keep the
        // process alive; a second thread waits for it, so the UI thread never blocks.
        FutureTask<String> probe = new FutureTask<>(() -> Diagnostics.probe(this, driver));
        Thread worker = new Thread(probe, "fh2 driver test");
        worker.setDaemon(true);
        worker.start();
        new Thread(() -> {
            String message;
            try {
                // Saves the result only when the probe finishes within 20 seconds.
                GpuDrivers.saveProbe(this, name, probe.get(20, TimeUnit.SECONDS));
                message = tr(R.string.the_game_can_use_this_driver);
            } catch (TimeoutException e) {
                // Interrupts the probe's thread; the waiting thread reports the timeout either
                // way.
                probe.cancel(true);
                message = tr(R.string.the_driver_test_took_over_20);
            } catch (ExecutionException e) {
                // A failure to link the native library gets its own message; any other failure
                // shows its cause.
                message = e.getCause() instanceof UnsatisfiedLinkError
                        ? tr(R.string.could_not_load_the_diagnostics_library)
                        : tr(R.string.the_driver_failed_the_test, String.valueOf(e.getCause()));
            } catch (InterruptedException e) {
                // An interrupted wait ends without a message.
                return;
            }
            // Copied to an effectively final local for the UI lambda.
            String shown = message;
            runOnUiThread(() -> {
                toast(shown);
                // Rebuilds only when Others is still on screen, so the new result appears without
                // pulling the user back to it.
                if (section == OTHERS) show(OTHERS);
            });
        }, "fh2 driver test wait").start();
    }

    private void askReport(boolean root) {
        LinearLayout box = menu.column();
        box.setPadding(dp(20), dp(8), dp(20), 0);
        EditText description = new EditText(this);
        description.setHint(tr(R.string.what_happened_how_to_reproduce_it));
        box.addView(description);
        CheckBox withRoot = new CheckBox(this);
        withRoot.setText(tr(R.string.diagnostics_with_root_zip));
        // The root checkbox is shown only when root is available; includeRoot below requires both.
        if (root) box.addView(withRoot);
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(tr(R.string.create_report))
                .setView(box)
                .setPositiveButton(tr(R.string.create_report), (d, w) -> {
                    toast(tr(R.string.preparing_diagnostics));
                    // Read on the UI thread before the worker starts, so the worker doesn't touch
                    // the view.
                    String text = description.getText().toString();
                    boolean includeRoot = root && withRoot.isChecked();
                    new Thread(() -> {
                        try {
                            File zip = Diagnostics.createReport(this, text, includeRoot);
                            runOnUiThread(() -> offerReport(zip));
                        } catch (Exception e) {
                            runOnUiThread(() -> toast(tr(R.string.could_not_prepare_the_report, String.valueOf(e.getMessage()))));
                        }
                    }, "fh2 report").start();
                })
                .setNegativeButton(tr(R.string.cancel), null)
                .show();
    }

    /** Hands the report on: shared through ReportFileProvider, or saved where the user picks. */
    private void offerReport(File zip) {
        // Kept for the SAVE_REPORT result, which copies this file to the URI the user picks.
        report = zip;
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(tr(R.string.diagnostics))
                .setMessage(zip.getName())
                .setPositiveButton(tr(R.string.export), (d, w) -> {
                    // The authority is the package name plus .reports, which must match a
                    // FileProvider declared for that authority, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".reports", zip);
                    Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, tr(R.string.create_report)));
                })
                .setNeutralButton(tr(R.string.save_diagnostics_zip), (d, w) -> {
                    try {
                        // The picker's result returns as SAVE_REPORT with the target URI,
                        // suggesting the zip's own name.
                        startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                .addCategory(Intent.CATEGORY_OPENABLE).setType("application/zip")
                                .putExtra(Intent.EXTRA_TITLE, zip.getName()), SAVE_REPORT);
                    } catch (ActivityNotFoundException e) {
                        // Devices with no document app can't create the file.
                        toast(tr(R.string.there_is_no_app_to_save));
                    }
                })
                .setNegativeButton(tr(R.string.close), null)
                .show();
    }

    private void about(LinearLayout page) {
        // Shows the version name with the commit and date from the build configuration.
        page.addView(menu.group(menu.row(tr(R.string.version), BuildConfig.VERSION_NAME
                + " (" + BuildConfig.GIT_COMMIT + ", " + BuildConfig.GIT_DATE + ")", null)));
    }
}
