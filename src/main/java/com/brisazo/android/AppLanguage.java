package com.brisazo.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.Locale;

/**
 * Idioma próprio do app. {@link #wrap(Context)} ajusta a configuração do
 * contexto ao idioma escolhido e guarda os recursos resultantes.
 */
final class AppLanguage
{
    /**
     * CODES and NAMES are parallel arrays. The index from chosen selects from both.
     */
    static final String[] CODES = {"", "pt", "en", "es"};
    static final String[] NAMES = {null, "Português", "English", "Español"};

    /** Locale efetivo dos recursos atuais. */
    static Locale locale()
    {
        // Before the first wrap this reads the system resources.
        return resources.getConfiguration().getLocales().get(0);
    }

    /** Recursos do último contexto ajustado por {@link #wrap(Context)}. */
    private static volatile Resources resources = Resources.getSystem();

    private AppLanguage()
    {
    }

    /** Contexto com o idioma do app; vazio = idioma do sistema. */
    static Context wrap(Context context)
    {
        String code = GameOptions.get(context, GameOptions.APP_LANGUAGE);
        if (!code.isEmpty()) {
            Configuration configuration = new Configuration(
                    context.getResources().getConfiguration());
            configuration.setLocales(
                    new LocaleList(Locale.forLanguageTag(code)));
            context = context.createConfigurationContext(configuration);
        }
        // Kept in a volatile field so that tr and locale on any thread use the latest wrapped
        // resources.
        resources = context.getResources();
        return context;
    }

    static int chosen(Context context)
    {
        // A stored code not in CODES gives -1, which is clamped to entry 0.
        return Math.max(0, Arrays.asList(CODES)
                .indexOf(GameOptions.get(context, GameOptions.APP_LANGUAGE)));
    }

    /**
     * Texto no idioma escolhido, com argumentos de formatação opcionais.
     */
    static String tr(int id, Object... args)
    {
        // Without args the plain getString is used, so text is not run through formatting.
        return args.length == 0 ? resources.getString(id)
                : resources.getString(id, args);
    }
}
