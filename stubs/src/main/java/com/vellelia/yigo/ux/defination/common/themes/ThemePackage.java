package com.vellelia.yigo.ux.defination.common.themes;

import java.util.List;

/**
 * Stand-in for the host platform: a theme the host offers, listed by GET /ux/packages.
 */
public class ThemePackage {
    public enum ColorPalette {
        None
    }

    /**
     * A font scheme of the theme; the fallback one applies when a user has chosen none.
     */
    public static class FontScheme {
        private final String name;
        private final String caption;
        private final String baseFontSize;
        private boolean fallback;

        private FontScheme(String name, String caption, String baseFontSize) {
            this.name = name;
            this.caption = caption;
            this.baseFontSize = baseFontSize;
        }

        public static FontScheme buildWithPx(String name, String caption, int px) {
            return new FontScheme(name, caption, px + "px");
        }

        public FontScheme asFallback() {
            this.fallback = true;
            return this;
        }

        public String getName() {
            return name;
        }

        public String getCaption() {
            return caption;
        }

        public String getBaseFontSize() {
            return baseFontSize;
        }

        public boolean isFallback() {
            return fallback;
        }
    }

    private String name;
    private String caption;
    private String description;
    private ColorPalette colorPalette;
    private int platformType;
    private List<FontScheme> fontSchemes;
    private String variablesCssUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ColorPalette getColorPalette() {
        return colorPalette;
    }

    public void setColorPalette(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public List<FontScheme> getFontSchemes() {
        return fontSchemes;
    }

    public void setFontSchemes(List<FontScheme> fontSchemes) {
        this.fontSchemes = fontSchemes;
    }

    public String getVariablesCssUrl() {
        return variablesCssUrl;
    }

    public void setVariablesCssUrl(String variablesCssUrl) {
        this.variablesCssUrl = variablesCssUrl;
    }
}
