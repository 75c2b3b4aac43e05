package org.syvezo.dcc.derived.parameters;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Creates {@link Derivator} instances, each backed by its own JavaScript engine used to evaluate
 * parameter derivation formulas. The derivator is bound in the engine under the name <code>d</code>,
 * which the formulas use to resolve the object to call the methods with.
 *
 * @see Derivator
 */
public class DerivatorFactory {

    private static final ScriptEngineManager MANAGER = new ScriptEngineManager();


    public static Derivator createNewDerivator() throws ScriptException {
        // Each call gets a new engine from the shared manager, so derivators never share script
        // state or the binding d.
        ScriptEngine engine = MANAGER.getEngineByName("JavaScript");
        // Binding d after construction works, because the helpers look up d only when they are
        // called.
        Derivator d = new Derivator(engine);

        // The JavaScript helper functions call back into the derivator through the name "d"
        engine.put("d", d);
        return d;
    }

}
