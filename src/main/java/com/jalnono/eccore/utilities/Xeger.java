package com.jalnono.eccore.utilities;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.State;
import dk.brics.automaton.Transition;

import java.util.List;
import java.util.Random;

/**
 * Builds random strings that match a regular expression by walking its automaton from the initial
 * state.
 */
public class Xeger {

    private final Automaton automaton;
    private final Random random;

    /**
     * Creates a new Xeger instance using a random generator.
     *
     * @param regex the regular expression to use
     */
    public Xeger(String regex) {
        this(regex, new Random());
    }

    /**
     * Creates a new Xeger instance.
     *
     * @param regex  the regular expression to use
     * @param random the random generator to use
     */
    public Xeger(String regex, Random random) {
        final RegExp regExp = new RegExp(regex);
        automaton = regExp.toAutomaton();
        this.random = random;
    }

    private void appendChoice(StringBuilder stringBuilder, Transition transition) {
        // Both ends of the transition's character range are inclusive.
        final int randomLetter = XegerUtils.getRandomInt(transition.getMin(), transition.getMax(), random);
        stringBuilder.append((char) randomLetter);
    }

    /**
     * Recurses once per appended character, so the call depth equals the generated length.
     */
    private void generate(StringBuilder stringBuilder, State state) {
        final List<Transition> transitions = state.getSortedTransitions(true);
        // A state with no outgoing transitions ends the string.
        if (transitions.size() == 0)
            return;
        // In an accepting state, draw 0 means stop. With 3 transitions it draws 0..3: 0 ends the
        // string and 1..3 map to indexes 0..2. A non-accepting state draws 0..2 directly.
        final int bound = state.isAccept() ? transitions.size() : transitions.size() - 1;
        final int randomTransition = XegerUtils.getRandomInt(0, bound, random);
        if (state.isAccept() && randomTransition == 0)
            return;
        int transitionIndex = randomTransition;
        if (state.isAccept())
            transitionIndex -= 1;
        Transition transition = transitions.get(transitionIndex);
        appendChoice(stringBuilder, transition);
        generate(stringBuilder, transition.getDest());

    }

    /**
     * Generates a String from the expression.
     *
     * @return a String that matches the expression
     */
    public String generate() {
        final StringBuilder builder = new StringBuilder();
        final State initialState = automaton.getInitialState();
        generate(builder, initialState);
        return builder.toString();
    }
}
