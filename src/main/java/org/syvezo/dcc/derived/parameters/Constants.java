/*
 * Holds the lookup tables and templates that Derivator.viabilityOutcome uses to judge mouse
 * viability. A static initializer fills a map from a combined breeding key to the expected share
 * of pups of one type. Derivator looks up that share and tests the observed pup count against it
 * with a binomial distribution. The zygosity and category sets decide whether the resulting
 * p-value is reported at all. The results are written with the JSON template and judged against
 * the p-value threshold.
 */
package org.syvezo.dcc.derived.parameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Constants {
    /**
     * Mutable and public, but written only by the static block below. Derivator.pupProbability
     * builds the key with "%sX%s%s%s". For example, female Heterozygous, male Heterozygous,
     * Autosomal and homMale give "HeterozygousXHeterozygousAutosomalhomMale", which maps to 0.25.
     * A key that is absent yields 0.0.
     */
    public static final Map<String, Double> ALLOWED_COMBINATIONS = new HashMap<>();

    /**
     * viabilityOutcome reports a p-value outcome for these pup types only when the gene category
     * is outside X_Y_CHROMOSOME. The two "All" types count as male here.
     */
    public static final Set<String> ZYGOSITY_MALE = new HashSet<>(Arrays.asList("hetMale", "homMale", "hetAll", "homAll"));
    /**
     * For these pup types a p-value outcome is reported unless the gene category equals
     * Y_CHROMOSOME.
     */
    public static final Set<String> ZYGOSITY_FEMALE = new HashSet<>(Arrays.asList("hetFemale", "homFemale"));
    public static final Set<String> X_Y_CHROMOSOME = new HashSet<>(Arrays.asList("X chromosome", "Y chromosome"));

    public static final String Y_CHROMOSOME = "Y chromosome";
    /**
     * For this pup type a p-value outcome is reported only when the gene category is outside
     * GENE_CATEGORIES.
     */
    public static final String HEMIMALE = "hemiMale";

    public static final Set<String> GENE_CATEGORIES = new HashSet<>(Arrays.asList("Autosomal", "Pseudoautosomal"));

    /**
     * Filled by String.format. The outcome slot receives either a term that already carries its
     * quotes or null, which prints as the bare word null. P is printed with seven decimal places.
     */
    public static final String VIABILITY_OUTCOME_JSON = "{\"outcome\": %s, \"n\": %s, \"P\": %s}";

    /**
     * The comparison in outcomeString is strict, so a p-value of exactly 0.01 yields "no viability
     * phenotype detected".
     */
    public static final double VIABILITY_OUTCOME_P_VALUE_TRESHOLD = 0.01;

    // Keys are femaleParent + "X" + maleParent + geneCategory + pupType; values are the expected pup probability
    static {
        /* Heterozygous x Heterozygous -- Autosomal gene category */
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousAutosomalhetMale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousAutosomalhetFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousAutosomalhomMale", 0.25);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousAutosomalhomFemale", 0.25);
        /* "All" zygosity options */
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousAutosomalhetAll", 0.50);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousAutosomalhomAll", 0.25);

        /* Heterozygous x Heterozygous -- Pseudoautosomal gene category */
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousPseudoautosomalhetMale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousPseudoautosomalhetFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousPseudoautosomalhomMale", 0.25);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousPseudoautosomalhomFemale",0.25);
        /* "All" zygosity options */
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousPseudoautosomalhetAll", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHeterozygousPseudoautosomalhomAll", 0.25);

        /* Heterozygous x Homozygous -- Autosomal gene category */
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousAutosomalhetMale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousAutosomalhetFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousAutosomalhomMale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousAutosomalhomFemale",0.5);
        /* "All" zygosity options */
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousAutosomalhetAll", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousAutosomalhomAll", 0.5);

        /* Heterozygous x Homozygous -- Pseudoautosomal gene category */
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousPseudoautosomalhetMale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousPseudoautosomalhetFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousPseudoautosomalhomMale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousPseudoautosomalhomFemale",0.5);
        /* "All" zygosity options */
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousPseudoautosomalhetAll", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHomozygousPseudoautosomalhomAll", 0.5);

        /* Homozygous x Heterozygous -- Autosomal gene category */
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousAutosomalhetMale", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousAutosomalhetFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousAutosomalhomMale", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousAutosomalhomFemale",0.5);
        /* "All" zygosity options */
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousAutosomalhetAll", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousAutosomalhomAll", 0.5);

        /* Homozygous x Heterozygous -- Pseudoautosomal gene category */
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousPseudoautosomalhetMale", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousPseudoautosomalhetFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousPseudoautosomalhomMale", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousPseudoautosomalhomFemale",0.5);
        /* "All" zygosity options */
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousPseudoautosomalhetAll", 0.5);
        ALLOWED_COMBINATIONS.put("HomozygousXHeterozygousPseudoautosomalhomAll", 0.5);

        /* Heterozygous x Hemizygous -- X chromosome gene category */
        ALLOWED_COMBINATIONS.put("HeterozygousXHemizygousX chromosomehetFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHemizygousX chromosomehomFemale", 0.5);
        ALLOWED_COMBINATIONS.put("HeterozygousXHemizygousX chromosomehemiMale", 0.25);

        /* Heterozygous x WT -- X chromosome gene category */
        ALLOWED_COMBINATIONS.put("HeterozygousXWTX chromosomehetFemale", 0.5);
        // This cross has no homFemale entry, so that lookup falls back to probability 0.0.
        ALLOWED_COMBINATIONS.put("HeterozygousXWTX chromosomehemiMale", 0.25);

        /* Anzygous x Hemizygous -- Y chromosome gene category */
        ALLOWED_COMBINATIONS.put("AnzygousXHemizygousY chromosomehemiMale", 0.5);
    }

}
