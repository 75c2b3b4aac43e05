/*
 * Checks the results a derivator gives for formula strings, one kind of formula per test. setUp
 * makes a fresh derivator before each test, and the test fills it through put with single values
 * or with series built by series. assertResult then compares eval's Optional with the expected
 * string, where null stands for an empty result.
 */
package org.syvezo.dcc.derived.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.script.ScriptException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs derivation formulas through a derivator from the factory, as a caller does.
 */
public class DerivatorTest {

    private Derivator d;

    @BeforeEach
    public void setUp() throws ScriptException {
        d = DerivatorFactory.createNewDerivator();
    }

    /**
     * The formula doubles as the failure message, so a failing assertion names the formula.
     */
    private void assertResult(String expected, String formula) {
        assertEquals(Optional.ofNullable(expected), d.eval(formula), formula);
    }

    /**
     * Takes value and increment strings alternately: series("4", "10", "2", "20") gives 4 at 10
     * and 2 at 20. An odd count of arguments throws at the last index.
     */
    private static List<Value> series(String... valueIncrementPairs) {
        List<Value> values = new ArrayList<>();
        for (int i = 0; i < valueIncrementPairs.length; i += 2) {
            values.add(new Value(valueIncrementPairs[i], valueIncrementPairs[i + 1]));
        }
        return values;
    }

    @Test
    public void putStoresAndAppendsPerDerivator() throws ScriptException {
        d.put("P_1", new Value("1"));
        // A series put under an id that already holds a value is added to it, so P_1 holds 1 and 2
        // and P_2 holds 3 and 4, giving the sums 3.0 and 7.0.
        d.put("P_1", series("2", "10"));
        d.put("P_2", series("3", "0"));
        d.put("P_2", new Value("4", "5"));
        assertResult("3.0", "sumOfIncrements('P_1')");
        assertResult("7.0", "sumOfIncrements('P_2')");
        // A second derivator does not see P_1, so values stay with the derivator they were put
        // into.
        assertEquals(Optional.empty(), DerivatorFactory.createNewDerivator().eval("sumOfIncrements('P_1')"));
    }

    @Test
    public void arithmetic() {
        d.put("A_1", new Value("6"));
        d.put("B_1", new Value("1.5"));
        assertResult("7.5", "add('A_1', 'B_1')");
        assertResult("4.5", "sub('A_1', 'B_1')");
        assertResult("9.0", "mul('A_1', 'B_1')");
        // Whole results still carry a decimal point: 6 / 1.5 gives "4.0".
        assertResult("4.0", "div('A_1', 'B_1')");
        // sum mixes ids with the literal '2': 6 + 1.5 + 2 = 9.5.
        assertResult("9.5", "sum('A_1', 'B_1', '2')");
    }

    @Test
    public void failingFormulasGiveNoResult() {
        d.put("A_1", new Value("6"));
        d.put("T_1", new Value("text"));
        // An unknown id, a sum of fewer than two arguments, a text value, an unclosed call and a
        // plain expression each give an empty result.
        assertResult(null, "add('A_1', 'X_1')");
        assertResult(null, "sum('A_1')");
        assertResult(null, "sum()");
        assertResult(null, "sum('A_1', 'T_1')");
        assertResult(null, "add('A_1',");
        assertResult(null, "1 + 1");
    }

    @Test
    public void comparisonsAndConditions() {
        d.put("A_1", new Value("5"));
        d.put("S_1", new Value("Autosomal"));
        assertResult("false", "greaterThan('A_1', '5')");
        assertResult("true", "greaterOrEqualTo('A_1', '5')");
        assertResult("false", "lessThan('A_1', '5')");
        assertResult("true", "lessOrEqualTo('A_1', '5')");
        // equals compares numbers, so 5 matches 5.0, while strEquals compares the text "5" with
        // "5.0".
        assertResult("true", "equals('A_1', '5.0')");
        assertResult("false", "strEquals('A_1', '5.0')");
        assertResult("true", "strContains('S_1', 'soma')");
        assertResult("true", "exists('A_1')");
        assertResult("false", "exists('X_1')");
        assertResult("big", "ifElse(greaterThan('A_1', '4'), 'big', 'small')");
        assertResult("small", "ifElse(lessThan('A_1', '4'), 'big', 'small')");
    }

    @Test
    public void missingValuesInEqualityChecks() {
        d.put("A_1", new Value("5"));
        // Two ids that both hold nothing count as equal, but a missing id against a stored value
        // does not. A condition that is not a boolean, such as 'yes', takes the else branch.
        assertResult("true", "equals('X_1', 'Y_1')");
        assertResult("false", "equals('A_1', 'Y_1')");
        assertResult("true", "strEquals('X_1', 'Y_1')");
        assertResult("false", "strEquals('X_1', 'A_1')");
        assertResult("b", "ifElse('yes', 'a', 'b')");
    }

    @Test
    public void incrementSeries() {
        // The points are put out of increment order. The expected area 20.0 equals trapezoids over
        // the points ordered by increment, measured above the value 2 at increment 0: 10 × (0 + 2)
        // / 2 + 10 × (2 + 0) / 2.
        d.put("G_1", series("4", "10", "2", "20", "2", "0"));
        assertResult("8.0", "sumOfIncrements('G_1')");
        assertResult(String.valueOf(8.0 / 3), "meanOfIncrements('G_1')");
        assertResult("20.0", "areaUnderCurve('G_1')");
        assertResult("4.0", "incrementValue('G_1', '10')");
        // The increment is matched as text, so '10.0' does not find the point put at '10'.
        assertResult(null, "incrementValue('G_1', '10.0')");
    }

    @Test
    public void incrementSeriesWithoutEnoughValues() {
        d.put("G_1", series("4", "10"));
        // A single point gives no area, and an unknown id gives no result for any series formula.
        assertResult(null, "areaUnderCurve('G_1')");
        assertResult(null, "areaUnderCurve('X_1')");
        assertResult(null, "meanOfIncrements('X_1')");
        assertResult(null, "incrementValue('X_1', '10')");
    }

    @Test
    public void retinaCombined() {
        d.put("E_1", new Value("normal"));
        d.put("E_2", new Value("no data right eye, left eye abnormal"));
        d.put("E_3", new Value("unknown term"));
        // "normal" paired with a text naming an abnormal eye gives abnormal, while "normal" paired
        // with an unrecognised term stays normal.
        assertResult("abnormal", "retinaCombined('E_1', 'E_2')");
        assertResult("normal", "retinaCombined('E_1', 'E_3')");
        assertResult(null, "retinaCombined('E_3')");
    }

    @Test
    public void calorimetryHoursSinceLightsOff() {
        d.put("L_1", new Value("2026-03-01T19:00:00+01:00"));
        d.put("I_1", new Value("1", "2026-03-01T21:30:00+0100"));
        d.put("I_2", new Value("1", "2026-03-01T20:30:00Z"));
        // Lights-off at 19:00+01:00 is 18:00 UTC. Both 21:30+0100 and 20:30Z are 20:30 UTC, 2.5
        // hours later, so offsets with or without a colon and Z all parse.
        assertResult("2.5", "calorimetry('I_1', 'L_1')");
        assertResult("2.5", "calorimetry('I_2', 'L_1')");
    }

    @Test
    public void calorimetryWithoutUsableTimes() {
        d.put("L_1", new Value("2026-03-01T19:00:00+01:00"));
        d.put("I_1", new Value("1", "21:30"));
        // A bare time without date or offset gives no result, and so does an id that was never
        // put.
        assertResult(null, "calorimetry('I_1', 'L_1')");
        assertResult(null, "calorimetry('X_1', 'L_1')");
        assertResult(null, "calorimetry('I_1', 'X_1')");
    }

    @Test
    public void viabilityOutcome() {
        d.put("C_1", new Value("Autosomal"));
        d.put("N_1", new Value("2"));
        d.put("N_2", new Value("40"));
        // Each result is JSON-like text holding outcome, n and P to seven decimals. With
        // Autosomal, 2 of 40 gives subviable and 0 gives lethal, while hemiMale leaves outcome
        // null with P 1.
        assertResult("{\"outcome\": \"subviable\", \"n\": 40, \"P\": 0.0010157}",
                "viabilityOutcome('homMale', 'C_1', 'Heterozygous', 'Heterozygous', 'N_1', 'N_2')");
        assertResult("{\"outcome\": \"lethal\", \"n\": 40, \"P\": 0.0000101}",
                "viabilityOutcome('homMale', 'C_1', 'Heterozygous', 'Heterozygous', '0', 'N_2')");
        assertResult("{\"outcome\": null, \"n\": 40, \"P\": 1.0000000}",
                "viabilityOutcome('hemiMale', 'C_1', 'Heterozygous', 'Heterozygous', 'N_1', 'N_2')");
    }

    @Test
    public void viabilityOutcomeWithoutSignificance() {
        // 5 of 40 still reads as no phenotype at P 0.0432740.
        assertResult("{\"outcome\": \"no viability phenotype detected\", \"n\": 40, \"P\": 0.0432740}",
                "viabilityOutcome('homMale', 'Autosomal', 'Heterozygous', 'Heterozygous', '5', '40')");
        assertResult("{\"outcome\": \"no viability phenotype detected\", \"n\": 40, \"P\": 1.0000000}",
                "viabilityOutcome('homFemale', 'X chromosome', 'WT', 'Heterozygous', '0', '40')");
        assertResult("{\"outcome\": null, \"n\": 40, \"P\": 1.0000000}",
                "viabilityOutcome('homMale', 'X chromosome', 'Hemizygous', 'Heterozygous', '0', '40')");
    }

    @Test
    public void derivationParametersInCallOrder() throws ScriptException {
        // Ids come back in the order the calls read them, repeats kept, with literals such as '2'
        // left out.
        assertEquals(Arrays.asList("B_1", "A_1", "B_1", "G_1"),
                d.getDerivationParameters("ifElse(greaterThan('B_1', '2'), add('A_1', 'B_1'), sumOfIncrements('G_1'))"));
        d.put("L_1", new Value("2020-01-01T19:00:00Z"));
        // Ids are listed whether or not they hold a value, and the '10' given to incrementValue is
        // not among them.
        assertEquals(Arrays.asList("E_1", "E_2", "I_1", "L_1", "S_1"),
                d.getDerivationParameters("retinaCombined('E_1', 'E_2') + calorimetry('I_1', 'L_1') + incrementValue('S_1', '10')"));
        d.put("A_1", new Value("1"));
        assertResult("2.0", "add('A_1', '1')");
    }
}
