package fr.solrivo.smartguide.data.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The package list served at two_steps_url, every language together.
 */
public class PackageDescriptionList {
    public List<PackageDescription> packages = new ArrayList<>();

    /**
     * @return the packages of that language, or null when none matches
     */
    public List<PackageDescription> getLanguagePackages(String lang) {
        List<PackageDescription> languagePackages = new ArrayList<>();
        for (PackageDescription packageDescription : packages)
            if (packageDescription.language != null && packageDescription.language.equals(lang))
                languagePackages.add(packageDescription);
        return languagePackages.isEmpty() ? null : languagePackages;
    }
}
