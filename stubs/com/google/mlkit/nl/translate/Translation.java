/*
 * Stand-in for ML Kit translation: the entry point that makes a Translator.
 */
package com.google.mlkit.nl.translate;

public class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
