/*
 * Fills a fresh derivator with single values and one series of value and increment points. It then
 * evaluates each formula string against it and prints the result, or "(no result)" where eval
 * gives nothing. Last, it prints the ids one formula reads.
 */
import java.util.ArrayList;
import java.util.List;

import org.syvezo.dcc.derived.parameters.Derivator;
import org.syvezo.dcc.derived.parameters.DerivatorFactory;
import org.syvezo.dcc.derived.parameters.Value;

/**
 * Derives a few parameters from measured ones, as a caller of the library does.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Derivator d = DerivatorFactory.createNewDerivator();
        d.put("IMPC_BWT_001", new Value("20.5"));
        d.put("IMPC_BWT_002", new Value("2.5"));
        d.put("IMPC_EYE_050", new Value("normal"));
        d.put("IMPC_EYE_051", new Value("left eye abnormal"));

        // A series: glucose readings at 0, 10 and 20 minutes
        List<Value> glucose = new ArrayList<>();
        glucose.add(new Value("2", "0"));
        glucose.add(new Value("4", "10"));
        glucose.add(new Value("2", "20"));
        d.put("IMPC_IPG_002", glucose);

        // The last formula names an id that was never put, so it prints "(no result)".
        String[] formulas = {
                "add('IMPC_BWT_001', 'IMPC_BWT_002')",
                "div('IMPC_BWT_001', '2')",
                "ifElse(greaterThan('IMPC_BWT_001', '18'), 'heavy', 'light')",
                "areaUnderCurve('IMPC_IPG_002')",
                "meanOfIncrements('IMPC_IPG_002')",
                "retinaCombined('IMPC_EYE_050', 'IMPC_EYE_051')",
                "viabilityOutcome('homMale', 'Autosomal', 'Heterozygous', 'Heterozygous', '2', '40')",
                "add('IMPC_BWT_001', 'IMPC_BWT_099')"
        };
        for (String formula : formulas) {
            // eval returns an Optional, so orElse supplies the text printed for a formula that
            // yields nothing.
            System.out.println(formula + " = " + d.eval(formula).orElse("(no result)"));
        }
        // Prints the parameter ids the formula reads, listed in the order its calls read them.
        System.out.println("areaUnderCurve('IMPC_IPG_002') reads "
                + d.getDerivationParameters("areaUnderCurve('IMPC_IPG_002')"));
    }
}
