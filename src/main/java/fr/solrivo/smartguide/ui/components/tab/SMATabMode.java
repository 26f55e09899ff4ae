package fr.solrivo.smartguide.ui.components.tab;

/**
 * Layout of a tab built by {@link SMATabLayout#create(SMATabMode)}. VERTICAL puts the icon above
 * the title.
 */
public enum SMATabMode {
    VERTICAL
}
