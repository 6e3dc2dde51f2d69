/*
 * Chooses how GeneticSolver.select picks parents: the shortest of a random group, or a draw
 * weighted by inverse route length.
 */
package com.soltezo.genetic;

public enum SelectionMethod {
    TOURNAMENT, ROULETTE
}
