/*
 * Keeps the app's game settings in a private SharedPreferences file and turns them into the list
 * of "--name=value" arguments built by arguments. String settings are read through get, which
 * falls back to defaultOf, and boolean settings through flag, which falls back to a fixed set of
 * keys that default to true. restoreDefaults removes the RESTORABLE keys so that later reads fall
 * back to those defaults again. The parsing, clamping and mapping helpers turn stored strings into
 * the numbers that arguments emits, and each argument re-reads preferences when it is built.
 * Control toggles are kept in a separate "fh2_controls" file.
 */
package com.brisazo.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

final class GameOptions {
	/**
	 * Name of the preferences file that every get, set, flag and restoreDefaults call uses.
	 */
	private static final String PREFS = "fh2_game";

	static final String RENDERER = "renderer";
	static final String RENDER_SCALE = "render_scale";
	static final String FPS = "fps";
	static final String ANTI_ALIASING = "anti_aliasing";
	static final String MSAA_SAMPLES = "msaa_samples";

	static final String FXAA_QUALITY = "fxaa_quality";
	static final String SCALING = "scaling";
	static final String FSR_MODE = "fsr_mode";
	static final String SHARPNESS = "sharpness";
	static final String ANISOTROPIC = "anisotropic";
	static final String SHADOWS = "shadows";
	static final String SHADOW_DISTANCE = "shadow_distance";
	static final String CAR_REFLECTIONS = "car_reflections";

	static final String SHADOW_MAP_SCALE = "shadow_map_scale";
	static final String WORLD_GRASS = "world_grass";
	static final String WORLD_OBJECTS = "world_objects";
	static final String WORLD_REFLECTIONS = "world_reflections";
	static final String WORLD_SHADOWS = "world_shadows";
	static final String WORLD_CROWD = "world_crowd";
	static final String FOLIAGE_COVERAGE = "foliage_coverage";

	static final String ONE_PASS = "one_pass";
	static final String RESOLVE_SHORTCUT = "resolve_shortcut";
	static final String ASYNC_SHADERS = "async_shaders";
	static final String LAZY_COMPOSITE = "lazy_composite";
	static final String STEP_PACING = "step_pacing";

	static final String PIN_THREADS = "pin_threads";
	static final String JOGO_RAPIDO = "jogo_rapido";
	static final String PERFORMANCE_HINTS = "adpf_hints";
	static final boolean PERFORMANCE_HINTS_IN_MENU = true;

	static final String PRESENT_THREAD = "present_thread";
	static final String FRAME_GEN = "frame_gen";
	static final String PRESENT_MODE = "present_mode";

	static final String VERTEX_CACHE = "vertex_cache";
	static final String INDEX_CACHE = "index_cache";
	static final String VERTEX_NO_WAIT = "vertex_no_wait";
	static final String EXACT_TARGETS = "exact_targets";
	static final String REFLECTION_MIPS = "reflection_mips";
	static final String TIGHT_AREA = "tight_area";
	static final String REFLECTION_STAGGER = "reflection_stagger";
	static final String TURBO = "turbo";

	static final String ADAPTIVE_VBLANK = "adaptive_vblank";
	static final String APP_LANGUAGE = "app_language";
	static final String AUDIO_WORKER = "audio_worker";
	static final String DRIVER = "driver";
	static final String GAMERTAG = "gamertag";
	static final String GAME_ISO = "game_iso";
	static final String GAME_LANGUAGE = "game_language";
	static final String GPU_MEASUREMENTS = "gpu_measurements";
	static final String HOME_VIDEO_SOUND = "home_video_sound";
	static final String RESOLUTION = "resolution";
	static final String RES_480P = "480p";
	static final String RES_720P = "720p";
	static final String RES_NATIVE = "native";
	static final String ROOT_PROFILE = "root_profile";
	static final String SHOW_FPS = "show_fps";
	static final String SHOW_USAGE = "show_usage";
	static final String VERBOSE_LOG = "verbose_log";
	static final String VIBRATION_MODE = "vibration_mode";
	static final String VIBRATION_PHONE = "vibration_phone";
	static final String VOLUME = "volume";

	/**
	 * Keys that restoreDefaults clears. Keys not listed here survive a reset, including language,
	 * gamertag, volume, resolution, present mode, adaptive vblank and all HDR settings.
	 */
	private static final String[] RESTORABLE = {
			RENDERER, RENDER_SCALE, FPS, ANTI_ALIASING, MSAA_SAMPLES, FXAA_QUALITY,
			SCALING, SHARPNESS, FSR_MODE, ANISOTROPIC, SHADOWS, SHADOW_DISTANCE,
			CAR_REFLECTIONS,
			SHADOW_MAP_SCALE, WORLD_GRASS, WORLD_OBJECTS,
			WORLD_REFLECTIONS, WORLD_SHADOWS, WORLD_CROWD,
			FOLIAGE_COVERAGE,
			ONE_PASS, RESOLVE_SHORTCUT, ASYNC_SHADERS, LAZY_COMPOSITE, STEP_PACING,
			PIN_THREADS, JOGO_RAPIDO, PRESENT_THREAD, FRAME_GEN, PERFORMANCE_HINTS,
			VERTEX_CACHE, INDEX_CACHE, VERTEX_NO_WAIT, EXACT_TARGETS,
			REFLECTION_MIPS, TIGHT_AREA, REFLECTION_STAGGER,
			TURBO
	};

	private GameOptions() {}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Gives the string default for keys read through get. Any other key throws, so boolean keys
	 * must go through flag instead. The GAME_LANGUAGE default is recomputed from the system
	 * locales on every call.
	 */
	static String defaultOf(String key) {
		switch (key) {
			case RENDERER: return "native";
			case RENDER_SCALE: return "100";
			case FPS: return "30";
			case ANTI_ALIASING: return "off";
			case MSAA_SAMPLES: return "4";
			case FXAA_QUALITY: return "normal";
			case SCALING: return "bilinear";
			case SHARPNESS: return "0";
			case FSR_MODE: return "mega_quality";
			case ANISOTROPIC: return "0";
			case SHADOWS: return "1";
			case SHADOW_DISTANCE: return "far";
			case CAR_REFLECTIONS: return "high";
			case SHADOW_MAP_SCALE: return "100";
			case WORLD_GRASS:
			case WORLD_OBJECTS:
			case WORLD_REFLECTIONS:
			case WORLD_SHADOWS:
			case WORLD_CROWD: return "1";
			case GAME_LANGUAGE: return systemGameLanguage();
			case GAMERTAG: return "Player";
			case APP_LANGUAGE: return "";
			case VOLUME: return "100";
			case VIBRATION_PHONE: return "true";
			case VIBRATION_MODE: return "both";
			case PRESENT_MODE: return "fifo";
			case RESOLUTION: return RES_NATIVE;
			case GAME_ISO:
			case DRIVER: return "";
			case HDR_PAPER_WHITE: return "200";
			case HDR_HIGHLIGHTS: return "0.5";
			case HDR_PEAK: return "auto";
		}
		throw new IllegalArgumentException(key);
	}

	static String get(Context context, String key) {
		// The default is computed even when a value is stored, so get throws for any key that
		// defaultOf does not list.
		String value = prefs(context).getString(key, defaultOf(key));
		// Older builds stored the sample count inside the anti-aliasing value ("msaa2"/"msaa4").
		if (ANTI_ALIASING.equals(key) && ("msaa2".equals(value) || "msaa4".equals(value))) {
			// For example, "msaa2" is rewritten as ANTI_ALIASING "msaa" and MSAA_SAMPLES "2".
			// Because apply writes asynchronously, "msaa" is returned directly rather than being
			// read back.
			prefs(context).edit()
					.putString(ANTI_ALIASING, "msaa")
					.putString(MSAA_SAMPLES, value.substring(4))
					.apply();
			return "msaa";
		}
		return value;
	}

	static void set(Context context, String key, String value) {
		// Uses apply, so the write happens asynchronously while later reads in this process
		// already see the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Limit on the cleaned gamertag length, with kept spaces counted toward it.
	 */
	static final int GAMERTAG_MAX = 15;

	/**
	 * Keeps only ASCII letters and digits, plus single spaces that follow a kept character, and
	 * stops after 15 kept characters. For example, "  Ab  c!d" becomes "Ab cd": the leading spaces
	 * are dropped, the doubled space collapses and "!" is removed.
	 */
	static String cleanGamertag(String value) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < value.length() && builder.length() < GAMERTAG_MAX; i++) {
			char c = value.charAt(i);
			if ((c >= 'A' && c <= 'Z')
					|| (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9')
					|| (c == ' ' && builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ')) {
				builder.append(c);
			}
		}
		// The trim removes a single trailing space left when the input ends in a space or the
		// 15-character cut lands just after one.
		return builder.toString().trim();
	}

	static String gamertag(Context context) {
		String tag = cleanGamertag(get(context, GAMERTAG));
		// A tag that cleans to nothing, such as "!!!", falls back to "Player".
		return tag.isEmpty() ? defaultOf(GAMERTAG) : tag;
	}

	static boolean flag(Context context, String key) {
		// Only these keys default to true. Every other flag, including HDR, ASYNC_SHADERS and
		// FRAME_GEN, defaults to false.
		boolean def =
				PIN_THREADS.equals(key)
						|| PERFORMANCE_HINTS.equals(key)
						|| ONE_PASS.equals(key)
						|| ADAPTIVE_VBLANK.equals(key)
						|| RESOLVE_SHORTCUT.equals(key)
						|| VERTEX_CACHE.equals(key)
						|| INDEX_CACHE.equals(key)
						|| VERTEX_NO_WAIT.equals(key)
						|| EXACT_TARGETS.equals(key)
						|| VIBRATION_PHONE.equals(key)
						|| TIGHT_AREA.equals(key)
						|| REFLECTION_MIPS.equals(key)
						|| STEP_PACING.equals(key)
						|| REFLECTION_STAGGER.equals(key);
		return prefs(context).getBoolean(key, def);
	}

	static void restoreDefaults(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Removing the keys instead of writing values lets get and flag supply the current
		// defaults on the next read.
		for (String key : RESTORABLE) editor.remove(key);
		editor.apply();
	}

	static void flag(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * The control settings live in the separate "fh2_controls" file and are not affected by
	 * restoreDefaults. Stretch defaults to true.
	 */
	static boolean stretch(Context context) {
		return context.getSharedPreferences("fh2_controls", Context.MODE_PRIVATE)
				.getBoolean("stretch", true);
	}

	static void stretch(Context context, boolean value) {
		context.getSharedPreferences("fh2_controls", Context.MODE_PRIVATE)
				.edit().putBoolean("stretch", value).apply();
	}

	static boolean steeringArrows(Context context) {
		return context.getSharedPreferences("fh2_controls", Context.MODE_PRIVATE)
				.getBoolean("steering_arrows", false);
	}

	static void steeringArrows(Context context, boolean value) {
		context.getSharedPreferences("fh2_controls", Context.MODE_PRIVATE)
				.edit().putBoolean("steering_arrows", value).apply();
	}

	static float arrowLock(Context context) {
		return context.getSharedPreferences("fh2_controls", Context.MODE_PRIVATE)
				.getFloat("arrow_lock", 1f);
	}

	static void arrowLock(Context context, float value) {
		context.getSharedPreferences("fh2_controls", Context.MODE_PRIVATE)
				.edit().putFloat("arrow_lock", value).apply();
	}

	/**
	 * Returns fixed sizes for "480p" and "720p". "native" and any unrecognized value give {0, 0}.
	 */
	static int[] bufferSize(String resolution) {
		if (RES_480P.equals(resolution)) return new int[]{720, 480};
		if (RES_720P.equals(resolution)) return new int[]{1280, 720};
		return new int[]{0, 0};
	}

	static int renderScalePercent(Context context) {
		try {
			// Clamps to 1..100, so "150" gives 100 and "0" gives 1. A non-numeric value gives 100.
			return Math.max(1, Math.min(100, Integer.parseInt(get(context, RENDER_SCALE).trim())));
		} catch (NumberFormatException e) {
			return 100;
		}
	}

	static int nativeRenderScalePercent(Context context) {
		// Raises the plain render scale to at least 12 percent.
		return Math.max(12, renderScalePercent(context));
	}

	/**
	 * Returns 0 when scaling is not FSR, and callers treat 0 as "no FSR override". Unknown modes,
	 * including the default "mega_quality", map to 100.
	 */
	static int fsrModeScalePercent(Context context) {
		if (!"fsr".equals(get(context, SCALING))) return 0;
		switch (get(context, FSR_MODE)) {
			case "ultra_quality": return 77;
			case "quality": return 67;
			case "balanced": return 59;
			case "performance": return 50;
			case "ultra_performance": return 33;
			default: return 100;
		}
	}

	static int effectiveRenderScalePercent(Context context) {
		int fsr = fsrModeScalePercent(context);
		// The FSR mode's percentage replaces the render-scale setting whenever FSR scaling is
		// selected.
		return fsr > 0 ? fsr : renderScalePercent(context);
	}

	static int effectiveNativeRenderScalePercent(Context context) {
		int fsr = fsrModeScalePercent(context);
		// The FSR percentage gets the same 12 percent floor as nativeRenderScalePercent.
		return fsr > 0 ? Math.max(12, fsr) : nativeRenderScalePercent(context);
	}

	/**
	 * The first list includes 0, so those world categories can be switched off. WORLD_OBJECTS uses
	 * the second list, which has no 0.
	 */
	static final float[] WORLD_FACTORS_OFF = {0f, 0.25f, 0.5f, 0.75f, 1f, 1.5f, 2f, 3f, 4f};
	static final float[] WORLD_FACTORS = {0.25f, 0.5f, 0.75f, 1f, 1.5f, 2f, 3f, 4f};

	static float[] worldFactors(String key) {
		return WORLD_OBJECTS.equals(key) ? WORLD_FACTORS : WORLD_FACTORS_OFF;
	}

	/**
	 * Snaps the stored number to an allowed factor within 0.001. A value that is missing from the
	 * list, such as "0" for WORLD_OBJECTS or "5", or that is not a number, gives 1.
	 */
	static float worldFactor(Context context, String key) {
		try {
			float value = Float.parseFloat(get(context, key).trim());
			for (float f : worldFactors(key)) {
				if (Math.abs(f - value) < 0.001f) return f;
			}
		} catch (NumberFormatException ignored) {}
		return 1f;
	}

	/**
	 * String.valueOf(1.5f) stores "1.5", which the reader above parses back to the same list
	 * entry.
	 */
	static void worldFactor(Context context, String key, float value) {
		set(context, key, String.valueOf(value));
	}

	static int shadowMapScalePercent(Context context) {
		try {
			// Clamps to 0..100, and a non-numeric value gives 100. Unlike the render scale, 0 is
			// allowed here.
			return Math.max(0, Math.min(100, Integer.parseInt(get(context, SHADOW_MAP_SCALE).trim())));
		} catch (NumberFormatException e) {
			return 100;
		}
	}

	/**
	 * Maps the menu value to a level for the native renderer: "2" gives "2", "3" gives "4" and "5"
	 * gives "16". Anything else, including "0", gives "0".
	 */
	static String nativeAnisotropic(String value) {
		switch (value) {
			case "2": return "2";
			case "3": return "4";
			case "5": return "16";
			default: return "0";
		}
	}

	/**
	 * Read through flag, so HDR is off by default. It is not in RESTORABLE.
	 */
	static final String HDR = "hdr";
	static final String HDR_PAPER_WHITE = "hdr_paper_white";

	/**
	 * Accepted values. hdrPaperWhite and hdrHighlights replace any other stored value with the
	 * key's default.
	 */
	static final String[] HDR_PAPER_WHITES = {"100", "150", "200", "250", "300", "400"};
	static final String HDR_HIGHLIGHTS = "hdr_highlights";
	static final String[] HDR_HIGHLIGHT_LEVELS = {"0", "0.25", "0.5", "1"};
	static final String HDR_PEAK = "hdr_peak";
	static final String[] HDR_PEAKS = {"auto", "reported", "1500"};
	static final float HDR_PEAK_AUTO_MIN = 1000f;
	static final float HDR_DESIRED_HEADROOM = 8f;

	/**
	 * Returns {max, max average, min} luminance, with negatives raised to 0. Returns null when the
	 * display service, the default display or its capabilities are missing, or when HDR10 is not
	 * among the supported types.
	 */
	static float[] hdrCapabilities(Context context) {
		DisplayManager dm =
				(DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		Display display = dm != null ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
		Display.HdrCapabilities caps = display != null ? display.getHdrCapabilities() : null;
		if (caps == null) return null;
		boolean hdr10 = false;
		for (int type : caps.getSupportedHdrTypes()) {
			hdr10 |= type == Display.HdrCapabilities.HDR_TYPE_HDR10;
		}
		if (!hdr10) return null;
		return new float[] {
				Math.max(0f, caps.getDesiredMaxLuminance()),
				Math.max(0f, caps.getDesiredMaxAverageLuminance()),
				Math.max(0f, caps.getDesiredMinLuminance())
		};
	}

	static boolean hdrRelative(Context context) {
		// Relative HDR needs API level 35 or higher, HDR10 support and an available HDR/SDR ratio.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return false;
		if (hdrCapabilities(context) == null) return false;
		DisplayManager dm =
				(DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		Display display = dm != null ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
		return display != null && display.isHdrSdrRatioAvailable();
	}

	/**
	 * Returns the current HDR/SDR ratio, floored at 1. It returns 1 below API level 34 or when no
	 * ratio is available.
	 */
	static float hdrSdrRatio(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return 1f;
		DisplayManager dm =
				(DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		Display display = dm != null ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
		return display != null && display.isHdrSdrRatioAvailable()
				? Math.max(1f, display.getHdrSdrRatio()) : 1f;
	}

	static String hdrPaperWhite(Context context) {
		String value = get(context, HDR_PAPER_WHITE);
		for (String candidate : HDR_PAPER_WHITES) if (candidate.equals(value)) return candidate;
		return defaultOf(HDR_PAPER_WHITE);
	}

	/**
	 * "reported" passes the display value through, even 0, and "1500" is fixed. Any other value,
	 * including the default "auto", raises the peak to at least 1000, so 600 gives 1000 and 1200
	 * stays 1200.
	 */
	static float hdrPeakNits(Context context, float reported) {
		switch (get(context, HDR_PEAK)) {
			case "reported": return reported;
			case "1500": return 1500f;
			default: return Math.max(reported, HDR_PEAK_AUTO_MIN);
		}
	}

	static String hdrHighlights(Context context) {
		String value = get(context, HDR_HIGHLIGHTS);
		for (String candidate : HDR_HIGHLIGHT_LEVELS) if (candidate.equals(value)) return candidate;
		return defaultOf(HDR_HIGHLIGHTS);
	}

	static boolean nativeRenderer(Context context) {
		return "native".equals(get(context, RENDERER));
	}

	/**
	 * Rounds the percentage to eighths and clamps to 1..8. For the native renderer, values below 8
	 * are rounded down to an even number, with a minimum of 2. For example, 67 gives (536+50)/100
	 * = 5, which becomes 4 on native, and 12 gives 1, which becomes 2 on native.
	 */
	static int renderScaleEighths(int percent, boolean nativeRenderer) {
		int value = Math.max(1, Math.min(8, (percent * 8 + 50) / 100));
		if (value < 8 && nativeRenderer) value = Math.max(value & ~1, 2);
		return value;
	}

	static boolean msaa4x(Context context) {
		return "msaa".equals(get(context, ANTI_ALIASING))
				&& "4".equals(get(context, MSAA_SAMPLES));
	}

	/**
	 * A non-numeric value keeps 30. A value of 0 or below gives 240. Otherwise the value is
	 * clamped to 30..120 and doubled, so 60 gives 120, 144 gives 240 and 20 gives 60.
	 */
	static int vblankRate(Context context) {
		int fps = 30;
		try { fps = Integer.parseInt(get(context, FPS)); }
		catch (NumberFormatException ignored) {}
		return fps <= 0 ? 240 : Math.max(30, Math.min(120, fps)) * 2;
	}

	/**
	 * code is the value stored under GAME_LANGUAGE, language and country are the integers sent as
	 * --user_language and --user_country, and description is a string resource id.
	 */
	static final class GameLanguage {
		final String code;
		final String name;
		final int description;
		final int language;
		final int country;
		final boolean voiceOver;

		GameLanguage(String code, String name, int description,
				int language, int country, boolean voiceOver) {
			this.code = code;
			this.name = name;
			this.description = description;
			this.language = language;
			this.country = country;
			this.voiceOver = voiceOver;
		}
	}

	/**
	 * The first entry is the fallback that gameLanguage uses for unknown codes.
	 */
	static final GameLanguage[] GAME_LANGUAGES = {
			new GameLanguage("en-US", "English (US)", R.string.game_language_en_us, 1, 103, true),
			new GameLanguage("en-GB", "English (UK)", R.string.game_language_en_gb, 1, 35, false),
			new GameLanguage("pt-BR", "Português (Brasil)", R.string.game_language_pt_br, 9, 13, true),
			new GameLanguage("es-ES", "Español (España)", R.string.game_language_es_es, 5, 31, false),
			new GameLanguage("es-MX", "Español (México)", R.string.game_language_es_mx, 5, 71, true),
			new GameLanguage("fr-FR", "Français", R.string.game_language_fr_fr, 4, 34, true),
			new GameLanguage("de-DE", "Deutsch", R.string.game_language_de_de, 3, 24, false),
			new GameLanguage("it-IT", "Italiano", R.string.game_language_it_it, 6, 50, false),
			new GameLanguage("pl-PL", "Polski", R.string.game_language_pl_pl, 11, 82, false),
			new GameLanguage("ru-RU", "Русский", R.string.game_language_ru_ru, 12, 88, false),
			new GameLanguage("ja-JP", "日本語", R.string.game_language_ja_jp, 2, 53, false),
			new GameLanguage("zh-TW", "繁體中文", R.string.game_language_zh_tw, 8, 101, false)
	};

	/**
	 * Walks the system locales in preference order. It tries an exact language-country match
	 * first, then sends any Spanish locale to es-MX, then takes the first entry with the same
	 * language. For example, pt-PT gives pt-BR and es-AR gives es-MX. When no locale matches, the
	 * result is en-US.
	 */
	static String systemGameLanguage() {
		android.os.LocaleList locales = android.content.res.Resources.getSystem()
				.getConfiguration().getLocales();
		for (int i = 0; i < locales.size(); i++) {
			java.util.Locale locale = locales.get(i);
			String language = locale.getLanguage();
			String tag = language + "-" + locale.getCountry();
			for (GameLanguage option : GAME_LANGUAGES)
				if (option.code.equalsIgnoreCase(tag)) return option.code;
			// This check has to come before the prefix scan, which would otherwise pick es-ES
			// because it is listed first.
			if ("es".equals(language)) return "es-MX";
			for (GameLanguage option : GAME_LANGUAGES)
				if (option.code.startsWith(language + "-")) return option.code;
		}
		return "en-US";
	}

	/**
	 * An unknown stored code falls back to the first entry, en-US.
	 */
	static GameLanguage gameLanguage(Context context) {
		String code = get(context, GAME_LANGUAGE);
		for (GameLanguage language : GAME_LANGUAGES)
			if (language.code.equals(code)) return language;
		return GAME_LANGUAGES[0];
	}

	/**
	 * Builds the launch arguments from the current settings. The same list is passed to
	 * GpuDrivers.arguments partway through, so any arguments added there come after the audio,
	 * vibration and input entries.
	 */
	static List<String> arguments(Context context) {
		List<String> args = new ArrayList<>();
		args.add("--audio_ganancia_pct=" + get(context, VOLUME));
		args.add("--log_detalhado=" + flag(context, VERBOSE_LOG));
		// The worker flag maps to "1" when on and "2" when off.
		args.add("--audio_xma_en_trabajador=" + (flag(context, AUDIO_WORKER) ? "1" : "2"));
		args.add("--fh2_android_vibracao=" + flag(context, VIBRATION_PHONE));
		String vibration = get(context, VIBRATION_MODE);
		// Any value other than "phone" or "gamepad" is sent as "both".
		if (!"phone".equals(vibration) && !"gamepad".equals(vibration)) vibration = "both";
		args.add("--fh2_android_vibracao_modo=" + vibration);
		args.add("--mnk_mode=true");
		args.add("--mnk_preset=race");
		args.add("--mnk_mouse=true");
		GpuDrivers.arguments(context, args);
		args.add("--video_mode_refresh_rate=" + vblankRate(context));
		args.add("--fh2_ritmo_passos=" + flag(context, STEP_PACING));
		// Staggered reflections send 2, otherwise 6.
		args.add("--fh2_reflexo_faces=" + (flag(context, REFLECTION_STAGGER) ? 2 : 6));
		args.add("--fh2_mundo_grama=" + worldFactor(context, WORLD_GRASS));
		args.add("--fh2_mundo_objetos=" + worldFactor(context, WORLD_OBJECTS));
		args.add("--fh2_mundo_reflexos=" + worldFactor(context, WORLD_REFLECTIONS));
		args.add("--fh2_mundo_sombras=" + worldFactor(context, WORLD_SHADOWS));
		args.add("--fh2_mundo_multidao=" + worldFactor(context, WORLD_CROWD));

		GameLanguage language = gameLanguage(context);
		args.add("--user_language=" + language.language);
		args.add("--user_country=" + language.country);
		args.add("--user_gamertag=" + gamertag(context));

		// Arguments added only when the renderer setting is "native".
		if (nativeRenderer(context)) {
			args.add("--nfsmw_renderizador=nativo");
			args.add("--fh2_nativo_escala=" + effectiveNativeRenderScalePercent(context));
			args.add("--nfsmw_antialiasing=" + ("fxaa".equals(get(context, ANTI_ALIASING)) ? "fxaa" : "apagado"));
			// The sample count is 2 only when MSAA_SAMPLES is exactly "2". Any other value in MSAA
			// mode sends 4.
			args.add("--fh2_nativo_msaa=" + ("msaa".equals(get(context, ANTI_ALIASING)) ? ("2".equals(get(context, MSAA_SAMPLES)) ? 2 : 4) : 0));
			args.add("--nfsmw_nativo_anisotropico=" + nativeAnisotropic(get(context, ANISOTROPIC)));
			// A world-shadow factor of 0 forces the shadow map scale to 0, whatever
			// SHADOW_MAP_SCALE holds.
			args.add("--nfsmw_nativo_sombras_escala=" + (worldFactor(context, WORLD_SHADOWS) == 0f ? 0 : shadowMapScalePercent(context)));
			args.add("--nfsmw_sombras_sin_vegetacion=" + (worldFactor(context, WORLD_SHADOWS) < 1f));
			args.add("--nfsmw_nativo_compuesta_perezosa=" + flag(context, LAZY_COMPOSITE));
			args.add("--fh2_nativo_medir_gpu=" + flag(context, GPU_MEASUREMENTS));
			// Set only when usage display is on and UsageMonitor.kernelGpuReadable() returns
			// false.
			args.add("--fh2_nativo_medir_gpu_uso=" + (flag(context, SHOW_USAGE) && !UsageMonitor.kernelGpuReadable()));
			args.add("--fh2_nativo_cache_vertices=" + flag(context, VERTEX_CACHE));
			args.add("--fh2_nativo_cache_indices=" + flag(context, INDEX_CACHE));
			args.add("--fh2_nativo_vertices_sin_espera=" + flag(context, VERTEX_NO_WAIT));
			args.add("--fh2_nativo_destinos_exactos=" + flag(context, EXACT_TARGETS));
			args.add("--fh2_nativo_mips_reflejo_juntos=" + flag(context, REFLECTION_MIPS));
			args.add("--fh2_nativo_area_justa=" + flag(context, TIGHT_AREA));
			args.add("--fh2_nativo_msaa_a2c=" + flag(context, FOLIAGE_COVERAGE));
		}

		// The default branch covers "msaa" and any unrecognized value, and passes MSAA_SAMPLES
		// through unvalidated.
		switch (get(context, ANTI_ALIASING)) {
			case "fxaa":
				args.add("--gpu_sin_msaa=true");
				args.add("--swap_post_effect=" + ("high".equals(get(context, FXAA_QUALITY)) ? "fxaa_extreme" : "fxaa"));
				break;
			case "off":
				args.add("--gpu_sin_msaa=true");
				break;
			default:
				args.add("--gpu_msaa_muestras=" + get(context, MSAA_SAMPLES));
		}
		args.add("--anisotropic_override=" + get(context, ANISOTROPIC));
		args.add("--gpu_escala_render=" + effectiveRenderScalePercent(context));
		args.add("--fh2_uma_faixa=" + flag(context, ONE_PASS));
		args.add("--vblank_adaptativo=" + flag(context, ADAPTIVE_VBLANK));
		args.add("--gpu_atalho_resolve=" + flag(context, RESOLVE_SHORTCUT));
		args.add("--fh2_android_nucleos_grandes=" + flag(context, PIN_THREADS));
		// Sends "off" when pinning is disabled. With pinning on, it sends "jogo-rapido" when
		// JOGO_RAPIDO is set and "auto" otherwise.
		args.add("--fh2_android_afinidade=" + (!flag(context, PIN_THREADS)
				? "off" : flag(context, JOGO_RAPIDO) ? "jogo-rapido" : "auto"));
		args.add("--fh2_android_adpf=" + flag(context, PERFORMANCE_HINTS));
		args.add("--gpu_plugin=xenos");
		args.add("--vulkan_native_shader_features=false");
		args.add("--render_target_path_vulkan=fbo");
		args.add("--vulkan_require_geometry_shader=false");
		args.add("--vulkan_require_fill_mode_non_solid=false");
		args.add("--async_shader_compilation=" + flag(context, ASYNC_SHADERS));
		args.add("--gpu_allow_invalid_fetch_constants=true");
		// Mailbox is allowed only when the present mode is "mailbox", and immediate mode is always
		// disallowed.
		args.add("--vulkan_allow_present_mode_mailbox=" + "mailbox".equals(get(context, PRESENT_MODE)));
		args.add("--vulkan_allow_present_mode_immediate=false");
		args.add("--present_hilo_propio=" + flag(context, PRESENT_THREAD));
		args.add("--present_frame_gen=" + flag(context, FRAME_GEN));
		String scaling = get(context, SCALING);
		// SCALING "off" selects nearest sampling. Only "cas" and "fsr" are passed as the effect,
		// and every other value is sent as "bilinear".
		args.add("--present_nearest=" + "off".equals(scaling));
		args.add("--present_effect=" + ("cas".equals(scaling) || "fsr".equals(scaling) ? scaling : "bilinear"));
		int sharpness = 0;
		// Clamps to 0..100 and converts to a fraction, so "35" is sent as 0.35. A non-numeric
		// value gives 0.
		try { sharpness = Math.max(0, Math.min(100, Integer.parseInt(get(context, SHARPNESS).trim()))); }
		catch (NumberFormatException ignored) {}
		args.add("--present_cas_additional_sharpness=" + (sharpness / 100.0));
		args.add("--present_letterbox=false");
		args.add("--present_safe_area_x=100");
		args.add("--present_safe_area_y=100");
		float[] hdr = hdrCapabilities(context);
		// HDR arguments are added only when the display reports HDR10 and the HDR flag is on.
		if (hdr != null && flag(context, HDR)) {
			args.add("--present_hdr=true");
			args.add("--present_hdr_paper_white_nits=" + hdrPaperWhite(context));
			args.add("--present_hdr_highlights=" + hdrHighlights(context));
			args.add("--present_hdr_display_hdr10=true");
			// With a reported max of 800, an average of 400 and an "auto" peak of 1000, the
			// average sent below is 400*1000/800 = 500. A reported max of 0 sends half the chosen
			// peak instead.
			float peak = hdrPeakNits(context, hdr[0]);
			args.add("--present_hdr_display_max_nits=" + peak);
			// Scales the reported average luminance by the same factor as the chosen peak.
			args.add("--present_hdr_display_max_average_nits=" + (hdr[0] > 0f
					? hdr[1] * peak / hdr[0] : peak / 2f));
			args.add("--present_hdr_display_min_nits=" + hdr[2]);
			// The relative headroom is the display's current HDR/SDR ratio, which is never below
			// 1.
			if (hdrRelative(context)) {
				args.add("--present_hdr_relative=true");
				args.add("--present_hdr_headroom=" + hdrSdrRatio(context));
			}
		}
		return args;
	}
}
