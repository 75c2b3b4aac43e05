package org.syvezo.dcc.derived.parameters;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.apache.commons.math3.distribution.BinomialDistribution;

/**
 * Evaluates derivation formulas in a JavaScript engine. Formulas reach the public methods below
 * through the helper functions in headers, and all values passed between them are strings. Most
 * methods return null when a needed value is missing. The instance holds mutable lookup and cache
 * state.
 */
public class Derivator {

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Only "+hhmm" offsets written without a colon and without fractional seconds use the custom
     * formatter. Every other form goes to the ISO parser.
     */
    private static final String REGEX_NO_COLON_OFFSET = "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\+\\d{4}$";
    private static final DateTimeFormatter FORMATTER_NO_COLON_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * A float, so whole minutes divide into fractional hours.
     */
    private static final float MINUTES_IN_AN_HOUR = 60f;

    private static final String EYE_MORPHOLOGY_NORMAL = "normal";
    private static final String EYE_MORPHOLOGY_ABNORMAL = "abnormal";

    private static final String NO_VALUE = "-999";

    private Map<String, List<Value>> parameterValues;
    private final Map<String, List<String>> eyeMorphologyTerms;
    private final ScriptEngine engine;
    /**
     * While true, lookups record ids instead of resolving them. It is set only inside
     * getDerivationParameters.
     */
    private boolean onlyParameterKeys = false;
    private List<String> tmpParameterKeys;

    /**
     * These start as a matching pair, so a lights-off string equal to the epoch text still gets
     * the correct instant from the cache.
     */
    private String lastLightsOffString = Instant.EPOCH.toString();
    private Instant lastLightsOffInstant = Instant.EPOCH;

    /**
     * Seven decimals, rounded half-up: 0.00123456789 becomes 0.0012346.
     */
    private static final DecimalFormat DF = new DecimalFormat("#0.0000000");
    static
    {
        DF.setRoundingMode(RoundingMode.HALF_UP);
    }

    // needed to communicate with javascript
    private final String[] headers = {
            "function add(a,b) { return d.add(a,b); };",
            "function sub(a,b) { return d.sub(a,b); };",
            "function mul(a,b) { return d.mul(a,b); };",
            "function div(a,b) { return d.div(a,b); };",
            "function sum() { return d.sum(Java.to((arguments.length === 1 ? [arguments[0]] : Array.apply(null, arguments)), Java.type('java.lang.String[]'))); };",
            "function sumOfIncrements(a) {return d.sumOfIncrements(a); };",
            "function meanOfIncrements(a) {return d.meanOfIncrements(a); };",
            "function areaUnderCurve(a) {return d.areaUnderCurve(a); };",
            "function incrementValue(a, b) {return d.incrementValue(a, b); };",
            "function retinaCombined() { return d.retinaCombined(Java.to((arguments.length === 1 ? [arguments[0]] : Array.apply(null, arguments)), Java.type('java.lang.String[]'))); };",
            "function greaterThan(a, b) {return d.greaterThan(a, b); };",
            "function lessThan(a, b) {return d.lessThan(a, b); };",
            "function equals(a, b) {return d.equals(a, b); };",
            "function strEquals(a, b) {return d.strEquals(a, b); };",
            "function strContains(a, b) {return d.strContains(a, b); };",
            "function greaterOrEqualTo(a, b) {return d.greaterOrEqualTo(a, b); };",
            "function lessOrEqualTo(a, b) {return d.lessOrEqualTo(a, b); };",
            "function calorimetry(a, b) {return d.calorimetry(a, b); };",
            "function unimplemented(a) {return d.unimplemented(a); };",
            "function exists(a) {return d.exists(a); };",
            "function ifElse(c, a, b) {return d.ifElse(c, a, b); };",
            "function viabilityOutcome(pupType, geneCategory, maleParent, femaleParent, pupNumbers, totalNumbers) {return d.viabilityOutcome(pupType, geneCategory, maleParent, femaleParent, pupNumbers, totalNumbers); };"
    };

    /**
     * Constructs a Derivator object that is able to evaluate derivation formulas
     * @param engine A JavaScript engine used to evaluate said formulas
     * @throws ScriptException Thrown on errors with the JavaScript engine
     */
    Derivator(ScriptEngine engine) throws ScriptException {
        this.engine = engine;
        engine.setContext(new SimpleScriptContext());
        parameterValues = new HashMap<>();
        eyeMorphologyTerms = new HashMap<>();
        eyeMorphologyTerms.put(EYE_MORPHOLOGY_NORMAL, Arrays.asList("normal", "no data left eye", "no data right eye"));
        eyeMorphologyTerms.put(EYE_MORPHOLOGY_ABNORMAL, Arrays.asList("left eye abnormal", "right eye abnormal", "both eyes abnormal", "no data left eye, right eye abnormal", "no data right eye, left eye abnormal"));
        // Defines the JavaScript helpers that forward to d. sum and retinaCombined wrap a single
        // argument in an array themselves, because Array.apply with one numeric argument would
        // build an empty array of that length.
        for(String s : headers) {
            engine.eval(s);
        }
    }

    /**
     * Takes a JavaScript formula and evaluate it using the already set up Derivator context
     * @param s A String containing the formula to evaluate
     * @return Optional<String> A String representing the result of the derivation process, empty on any error
     */
    public Optional<String> eval(String s) {
        try {
            // A result that is not a String, such as a bare number, fails the cast and yields
            // empty, just like a script error.
            return Optional.ofNullable((String)engine.eval(s));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Sets a parameter, or its increments, to a specified value
     * @param k The parameter or increment id to set
     * @param v The value(s) to assign to the parameter
     */
    public void put(String k, List<Value> v) {
        // Appends to the stored list. The first list given for a key is kept by reference and is
        // later extended and sorted in place, so it must be mutable.
        if (parameterValues.containsKey(k)) {
            parameterValues.get(k).addAll(v);
        } else {
            parameterValues.put(k, v);
        }
    }

    /**
     * Set a parameter to hold a single value
     * @param k The id of the parameter to set
     * @param v The value to set
     */
    public void put(String k, Value v) {
        if (parameterValues.containsKey(k)) {
            parameterValues.get(k).add(v);
        } else {
            List<Value> valueList = new ArrayList<>();
            valueList.add(v);
            parameterValues.put(k, valueList);
        }
    }

    /**
     * Obtains the list of parameters and/or parameter increments that are needed to derive a parameter.
     * All errors are transparently ignored as either not valid parameter keys or dud derivation formulas
     * are of no interest to this particular method.
     *
     * @param d The derivation formula to tease apart
     * @return List<String> A list of parameter ids that were used in the formula
     * @throws ScriptException Exceptions thrown on trouble with the JavaScript engine
     */
    public List<String> getDerivationParameters(String d) throws ScriptException {
        // eval catches exceptions, so the flag is reset even when the formula fails. Ids are
        // recorded in call order and may repeat.
        this.onlyParameterKeys = true;
        tmpParameterKeys = new ArrayList<>();
        eval(d);
        this.onlyParameterKeys = false;
        return tmpParameterKeys;
    }


    /**
     * Helper method that yields a single value given a parameter id. When called from getDerivationParameters()
     * it will record the key for analysis and return a dud -999 object
     * @param s The parameter id
     * @return Value The parameter value
     */
    private Value singleValueOf(String s) {
        if (s == null) {
            return null;
        }
        // Ids containing an underscore are parameter keys. Anything else is treated as a literal,
        // so a literal that contains "_" would be looked up as a key instead.
        if (s.contains("_")) {
            if (onlyParameterKeys) {
                tmpParameterKeys.add(s);
                // A -999 placeholder lets the formula keep running, so later ids are recorded as
                // well.
                return new Value(NO_VALUE, NO_VALUE);
            } else if (parameterValues.containsKey(s)) {
                // Note: We're taking the first value from the list only, since
                // `singleValueOf` is meant not to be called on parameters with increments
                return parameterValues.get(s).get(0);
            } else {
                // For an unknown key, callers that call get() on the result throw, and eval turns
                // that into an empty result.
                return null;
            }
        } else {
            // If the value doesn't contain an underscore it can only be an immediate value
            return new Value(s);
        }
    }

    /**
     * Helper method that yields a list value given a parameter id. When called from getDerivationParameters()
     * it will record the key for analysis and return an empty list
     * @param s The parameter id
     * @return List<Value> The list of parameter values
     */
    private List<Value> listOfValuesOf(String s) {
        // Key-collection mode returns an empty list, while an unknown key returns null.
        if (onlyParameterKeys) {
            tmpParameterKeys.add(s);
            return new ArrayList<>();
        } else if (parameterValues.containsKey(s)) {
            return parameterValues.get(s);
        } else {
            return null;
        }
    }

    /**
     * Adds two values together
     * @param a The term to use as the addend
     * @param b The term to use as the summand
     * @return String The result of the addition operation
     */
    public String add(String a, String b) {
        // A missing operand throws inside the script, and eval then returns empty.
        return String.valueOf(singleValueOf(a).get() + singleValueOf(b).get());
    }

    /**
     * Subtracts two values together
     * @param a The term to use as the minuend
     * @param b The term to use as the subtrahend
     * @return String The result of the subtraction operation
     */
    public String sub(String a, String b) {
        return String.valueOf(singleValueOf(a).get() - singleValueOf(b).get());
    }

    /**
     * Multiplies two values together
     * @param a The term to use as the multiplicand
     * @param b The term to use as the multiplier
     * @return String The result of the multiplication operation
     */
    public String mul(String a, String b) {
        return String.valueOf(singleValueOf(a).get() * singleValueOf(b).get());
    }

    /**
     * Divides two values together
     * @param a The term to use as the numerator
     * @param b The term to use as the denominator
     * @return String The result of the division operation
     */
    public String div(String a, String b) {
        return String.valueOf(singleValueOf(a).get() / singleValueOf(b).get());
    }

    /**
     * Adds a variable number of values together
     * @param values A list of parameter id(s)
     * @return String The sum of provided values
     */
    public String sum(String ...values) {
        // sum needs at least two terms. The header wraps a single argument in a one-element array,
        // and that case lands here as an error.
        switch (values.length) {
            case 0 :
                throw new RuntimeException("Call to sum(String[]) without any parameters");
            case 1 :
                throw new RuntimeException("sum(String[]) needs at least two parameters");
            default:
                Double r = 0.0;
                for (String value : values) {
                    Double v = singleValueOf(value).get();
                    if (v == null) {
                        r = null;
                        break;
                    }
                    r += v;
                }
                return r == null ? null : String.valueOf(r);
        }
    }

    /**
     * Compares two values for greater-or-equal-to
     * @param a The parameter id to use as the first term in the expression
     * @param b The parameter id to use as the second term in the expression
     * @return String True if the first term is greater, or equal, to the second term. False otherwise.
     */
    public String greaterOrEqualTo(String a, String b) {
        return singleValueOf(a).get().compareTo(singleValueOf(b).get()) >= 0 ? TRUE : FALSE;
    }

    /**
     * Compares two values for lesser-or-equal-to
     * @param a The parameter id to use as the first term in the expression
     * @param b The parameter id to use as the second term in the expression
     * @return String True if the first term is lesser than, or equal to, the second term. False otherwise.
     */
    public String lessOrEqualTo(String a, String b) {
        return singleValueOf(a).get().compareTo(singleValueOf(b).get()) <= 0 ? TRUE : FALSE;
    }

    /**
     * Compares two values for a strict greater-than
     * @param a The parameter id to use as the first term in the expression
     * @param b The parameter id to use as the second term in the expression
     * @return String True if the first term is greater than to the second term. False otherwise.
     */
    public String greaterThan(String a, String b) {
        return singleValueOf(a).get().compareTo(singleValueOf(b).get()) > 0 ? TRUE : FALSE;
    }

    /**
     * Compares two values for a strict lesser-than
     * @param a The parameter id to use as the first term in the expression
     * @param b The parameter id to use as the second term in the expression
     * @return String True if the first term is lesser than to the second term. False otherwise.
     */
    public String lessThan(String a, String b) {
        return singleValueOf(a).get().compareTo(singleValueOf(b).get()) < 0 ? TRUE : FALSE;
    }

    /**
     * Checks whether two terms have the same numeric value or not
     * @param a The parameter id or constant to use as the first term in the expression
     * @param b The parameter id or constant to use as the second term in the expression
     * @return String True if the two parameters evaluate to the same value, False otherwise.
     */
    public String equals(String a, String b) {
        Value va = singleValueOf(a);
        Value vb = singleValueOf(b);
        // Two missing values count as equal, and one missing value counts as unequal.
        if (va == null && vb == null) {
            return TRUE;
        } else if (va == null || vb == null) {
            return FALSE;
        } else {
            return va.get().compareTo(vb.get()) == 0 ? TRUE : FALSE;
        }
    }

    /**
     * Checks whether two terms have the same string value or not
     * @param a The parameter id or constant to use as the first term in the expression
     * @param b The parameter id or constant to use as the second term in the expression
     * @return String True if the two parameters evaluate to the same value, False otherwise.
     */
    public String strEquals(String a, String b) {
        Value va = singleValueOf(a);
        Value vb = singleValueOf(b);
        if (va == null && vb == null) {
            return TRUE;
        } else if (va == null || vb == null) {
            return FALSE;
        } else {
            // Compares string forms rather than numbers.
            return va.toString().equals(vb.toString()) ? TRUE : FALSE;
        }
    }

    /**
     * Returns TRUE if the first String contains the second, FALSE otherwise
     * @param a The parameter id or constant to search in
     * @param b The parameter id or constant to search for
     * @return String TRUE or FALSE
     */
    public String strContains(String a, String b) {
        return singleValueOf(a).toString().contains(singleValueOf(b).toString()) ? TRUE : FALSE;
    }

    /**
     * The classic if-then-else
     * @param c The condition to check, e.g. a generic comparison
     * @param a The value to take if the condition holds
     * @param b The value to take if the condition does not hold
     * @return String The term, a or b, selected as a result of the condition
     */
    public String ifElse(String c, String a, String b) {
        // Only the exact string "true" selects a. a and b are returned as passed, without being
        // looked up.
        return c.equals(TRUE) ? a : b;
    }

    /**
     * Returns TRUE is the argument exists, FALSE otherwise
     * @param a The parameter id or constant to check
     * @return String TRUE or FALSE
     */
    public String exists(String a) {
        // A literal without "_" always exists, and in key-collection mode every id does.
        return singleValueOf(a) != null ? TRUE : FALSE;
    }

    /**
     * Not implemented; always returns null
     * @param values The parameter ids
     * @return null
     */
    public String plotAsTimeSeries(String... values) {
        return null;
    }

    /**
     * Calculates the sum of increments for a parameter that has been altered, usually administered over time.
     * In essence it will add up all increment values obtained with a administered amount of <code>k</code>,
     * @param k The parameter to add up increments for
     * @return String The sum of increments for <code>k</code>
     */
    public String sumOfIncrements(String k) {
        // Values are summed in ascending order, so the rounding does not depend on insertion
        // order. An empty list gives 0.0.
        List<Value> v = listOfValuesOf(k);
        return v == null ?
                null :
                String.valueOf(v.stream()
                        .map(i -> i.get()).sorted(Double::compareTo).collect(Collectors.summingDouble(mp -> mp)));
    }

    /**
     * Calculates the mean of increment values. In a way perfectly complements <code>sumOfIncrements</code>
     * @param k The parameter id to calculate the mean of
     * @return Mean Number of values of <code>k</code>
     */
    public String meanOfIncrements(String k) {
        // An empty list gives NaN, since 0.0 is divided by 0.
        List<Value> v = listOfValuesOf(k);
        return v == null ?
                null :
                String.valueOf(v.stream()
                        .map(i -> i.get()).sorted(Double::compareTo).collect(Collectors.summingDouble(mp -> mp)) / v.size());
    }

    /**
     * Calculates the area under the curve for a series of values which have been assigned increments.
     * Increments are used as the x-axis of the curve, while the value is used as the y-axis of the curve.
     * A canonical example is the application of a drug over time.
     * @param k The parameter id to calculate the integral of
     * @return String The area under the curve calculated according to the logic described above
     */
    public String areaUnderCurve(String k) {
        // Sums trapezoids over ascending increments, then subtracts the rectangle under the first
        // value across the whole x-range, so the area is measured relative to the first reading.
        // Example: (0,2),(10,4),(20,2) gives 30 + 30 - 40 = 20.
        double firstX = Double.NaN;
        double firstY = Double.NaN;
        double lastX  = Double.NaN;
        double lastY  = Double.NaN;
        double veryLastX  = Double.NaN;
        double sum    = 0;
        boolean doneCalculation = false;

        // The stored list is sorted in place, which changes its order for any later call.
        List<Value> values = listOfValuesOf(k);

        // Sort increments ascending
        values.sort((a, b) -> a.increment.get().compareTo(b.increment.get()));

        // Iterate over all values and increments
        for(Value v : values) {
            double incrementValue = v.increment.get().get();
            double value = v.get();

            if (Double.isNaN(firstX)) firstX = incrementValue;
            if (Double.isNaN(firstY)) firstY = value;

            // Save value as "very last"
            veryLastX = incrementValue;

            // Applied for the second and subsequent increments
            if (!Double.isNaN(lastX) && !Double.isNaN(lastY)) {
                double thisX = incrementValue;
                double thisY = value;

                double xInterval = thisX - lastX;
                double averageY = (thisY + lastY) / 2;
                sum += xInterval * averageY;

                lastX = thisX;
                lastY = thisY;
                doneCalculation = true;
            } else {
                lastX = incrementValue;
                lastY = value;
            }
        }
        // Fewer than two points gives null.
        if (!doneCalculation) {
            return null;
        } else {
            double areaUnder1stX = (veryLastX - firstX) * firstY;
            return String.valueOf(sum - areaUnder1stX);
        }
    }

    /**
     * Returns the first value whose increment, in string form, equals increment exactly. Returns
     * null if there is no match or the parameter is unknown.
     */
    public String incrementValue(String parameter, String increment) {
        List<Value> values = listOfValuesOf(parameter);
        if (values != null) {
            return values.stream().
                    filter(p -> p.increment.get().toString().equals(increment)).
                    map(p -> String.valueOf(p.get())).
                    findFirst().
                    orElse(null);
        } else {
            return null;
        }
    }

    /**
     * The term "abnormal" is returned if an issue is detected in either one or both eyes.
     * The term "normal" is returned only if no issue is detected in either eye; null if no known term is found.
     **/
    public String retinaCombined(String ... parameters) {
        boolean isNormal = false;
        for (String parameter : parameters) {
            if (onlyParameterKeys) {
                tmpParameterKeys.add(parameter);
            } else if (parameterValues.containsKey(parameter)) {
                // Only the first value of each parameter is checked, and unknown terms are
                // ignored.
                String value = parameterValues.get(parameter).get(0).toString();
                // Any abnormal value decides the result at once, regardless of earlier normal values
                if (eyeMorphologyTerms.get(EYE_MORPHOLOGY_ABNORMAL).stream().anyMatch(term -> term.equals(value))) {
                    return EYE_MORPHOLOGY_ABNORMAL;
                } else if (eyeMorphologyTerms.get(EYE_MORPHOLOGY_NORMAL).stream().anyMatch(term -> term.equals(value))) {
                    isNormal = true;
                }
            }
        }
        return isNormal ? EYE_MORPHOLOGY_NORMAL : null;
    }

    /**
     * Hours from lights-off to the first increment of incrementParameter. For example, lights off
     * at 19:00 and an increment at 21:30 give 2.5. Returns null if either parameter is missing or
     * the increment cannot be parsed.
     */
    public String calorimetry(String incrementParameter, String lightsOffParameter) {
        if (onlyParameterKeys) {
            tmpParameterKeys.add(incrementParameter);
            tmpParameterKeys.add(lightsOffParameter);
            return null;
        } else if (parameterValues.containsKey(lightsOffParameter)) {
            Value lightsOff = singleValueOf(lightsOffParameter);
            if (lightsOff != null) {
                String lightOffString = lightsOff.toString();
                Instant lightsOffDateTime;

                // Reuse the last parsed lights-off time when the string is unchanged
                if(lastLightsOffString.equals(lightOffString)) {
                    // Avoids reparsing the same lights-off string on every call.
                    lightsOffDateTime = lastLightsOffInstant;
                } else {
                    lightsOffDateTime = getInstantFromString(lightOffString);
                    lastLightsOffString = lightOffString;
                    lastLightsOffInstant = lightsOffDateTime;
                }
                if (parameterValues.containsKey(incrementParameter)) {
                    // Note: We're taking the first value from the list only, since in
                    // `calorimetry` (and other derivation functions) we assume we're dealing
                    // with single value parameters
                    Instant increment = getInstantFromString(parameterValues.get(incrementParameter).get(0).increment.get().toString());
                    return increment == null ? null : getDatetimeToOffestInHours(lightsOffDateTime, increment).toString();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns a JSON string. P is the lower-tail binomial probability of at most pupNumbers pups
     * of pupType among totalNumbers. For example, het x het autosomal homMale (p = 0.25) with 2 of
     * 40 gives P ≈ 0.001, which is subviable.
     */
    public String viabilityOutcome(String pupType, String geneCategory, String maleParent, String femaleParent, String pupNumbers, String totalNumbers) {
        String geneCategoryValue = singleValueOf(geneCategory).toString();
        String maleParentValue = singleValueOf(maleParent).toString();
        String femaleParentValue = singleValueOf(femaleParent).toString();
        // Counts are truncated to int.
        int pupNumbersInt = singleValueOf(pupNumbers).get().intValue();
        int totalNumbersInt =  singleValueOf(totalNumbers).get().intValue();
        double probability = pupProbability(pupType, geneCategoryValue, maleParentValue, femaleParentValue);
        // With probability 0 (no matching combination), every count gives P = 1.
        double pValue = new BinomialDistribution(totalNumbersInt, probability).cumulativeProbability(pupNumbersInt);

        // Default when the pup type does not apply to the gene category: outcome null and P 1.
        String outcome = outcomeString(totalNumbersInt);
        // Male and All pup types are judged for non-X/Y genes, female types for any gene except Y,
        // and hemiMale only for genes that are neither autosomal nor pseudoautosomal.
        if ((Constants.ZYGOSITY_MALE.contains(pupType) && !Constants.X_Y_CHROMOSOME.contains(geneCategoryValue))
                || (Constants.ZYGOSITY_FEMALE.contains(pupType) && !geneCategoryValue.equals(Constants.Y_CHROMOSOME))
                || (pupType.equals(Constants.HEMIMALE) && !Constants.GENE_CATEGORIES.contains(geneCategoryValue))) {
            outcome = outcomeString(pupNumbersInt, totalNumbersInt, pValue);
        }

        return outcome;
    }

    /**
     * Returns the expected probability of having the given pup type when breeding two mice of the insertion's Zygosity
     *
     * @param pupType the type of pups produced by the breeding of the Zygosities
     * @param geneCategory the gene category
     * @param maleParent the zygosity of the homologous insertion in the male mouse
     * @param femaleParent the zygosity of the homologous insertion in the female mouse
     * @return probability of having the pupType pups when breeding the two parent zygosities
     */
    private static double pupProbability(String pupType, String geneCategory, String maleParent, String femaleParent) {
        // Key order is female parent, "X", male parent, category, pup type, matching the keys in
        // Constants.
        String combinedKey = String.format("%sX%s%s%s", femaleParent, maleParent, geneCategory, pupType);
        return Constants.ALLOWED_COMBINATIONS.containsKey(combinedKey) ? Constants.ALLOWED_COMBINATIONS.get(combinedKey) : 0.0d;
    }

    private static String outcomeString(int totalNumbers) {
        // %s prints null as the JSON literal null, and DF.format(1) gives 1.0000000.
        return String.format(Constants.VIABILITY_OUTCOME_JSON, null, totalNumbers, DF.format(1));
    }
    private static String outcomeString(int pupNumbers, int totalNumbers, Double pValue) {
        String term;

        // Subviable/lethal logic is applied only for statistically significant results (p < 0.01).
        // (Pup numbers can only be lethal when pupNumbers == 0.)
        if (pValue.compareTo(Constants.VIABILITY_OUTCOME_P_VALUE_TRESHOLD) == -1) {
            if (pupNumbers == 0) {
                term = "\"lethal\"";
            } else {
                term = "\"subviable\"";
            }
        } else {
            term = "\"no viability phenotype detected\"";
        }

        // term is already quoted, so the output stays valid JSON.
        return String.format(Constants.VIABILITY_OUTCOME_JSON, term, totalNumbers, DF.format(pValue));
    }

    private static Instant getInstantFromString(String s) {
        Instant instant = null;

        // The timezone offset may be written with a colon (+hh:mm) or without one (+hhmm)

        try {
            // Negative offsets without a colon do not match here and go to the ISO parser.
            if (Pattern.matches(REGEX_NO_COLON_OFFSET, s)) {
                instant = OffsetDateTime.parse(s, FORMATTER_NO_COLON_OFFSET).toInstant();
            } else {
                instant = OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
            }
        } catch (DateTimeParseException e) {
            e.printStackTrace(System.out);
            System.err.println("DateTimeParseException during attemp to parse String " + s);
        }

        // Null when parsing failed.
        return instant;
    }

    public static Float getDatetimeToOffestInHours(Instant lightsOffDate, Instant increment) {
        // Counts whole minutes, truncated toward zero, so 90 seconds counts as 1 minute. The
        // result is negative when the increment comes before lights-off.
        long offset = Duration.between(lightsOffDate, increment).toMinutes();
        return offset / MINUTES_IN_AN_HOUR;
    }

    public String unimplemented(String a) {
        return null;
    }

    public String archived(String a) {
        return null;
    }
}
