/*
 * Searches for a short closed tour through all cities of a distance matrix with a genetic
 * algorithm. solve starts from random Routes, then each generation picks parents by roulette or
 * tournament, pairs them through crossover, mutates the children and keeps the shortest. It stops
 * at maxGenerations or as soon as a route is shorter than targetLength. solveAsync wraps the same
 * run in an Observable.
 */
package com.soltezo.genetic;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class GeneticSolver {
    private int cityCount;
    private int[][] distances;
    /**
     * Fixed first and last city of every tour; it never appears inside a path.
     */
    private int startCity;
    private int targetLength;
    private SelectionMethod selection;
    private int populationSize;
    private int selectionCount;
    private int lastIndex;
    private int maxGenerations;
    private float mutationRate;
    private int tournamentSize;

    public GeneticSolver(int cityCount, SelectionMethod selection, int[][] distances,
                         int startCity, int targetLength) {
        this.cityCount = cityCount;
        // Paths exclude the start city and so hold cityCount - 1 entries, making lastIndex the
        // path size; with 5 cities a path has 4 entries and nextInt(lastIndex) gives 0 to 3.
        this.lastIndex = cityCount - 1;
        this.selection = selection;
        this.distances = distances;
        this.startCity = startCity;
        this.targetLength = targetLength;

        // configure parameters
        populationSize = 5000;
        // Must stay at least tournamentSize and at least 2, since pickRandom returns null when
        // asked for more items than the list holds.
        selectionCount = 200;
        maxGenerations = 1000;
        mutationRate = 0.1f;
        tournamentSize = 40;
    }

    public List<Route> createInitialPopulation() {
        List<Route> population = new ArrayList<>();
        for (int i = 0; i < populationSize; i++) {
            population.add(new Route(cityCount, distances, startCity));
        }

        return population;
    }

    /**
     * Draws with replacement, so one strong route can appear several times among the
     * selectionCount picks.
     */
    public List<Route> select(List<Route> population) {
        List<Route> selected = new ArrayList<>();
        for (int i = 0; i < selectionCount; i++) {
            if (selection == SelectionMethod.ROULETTE) {
                selected.add(rouletteSelect(population));
            } else if (selection == SelectionMethod.TOURNAMENT) {
                selected.add(tournamentSelect(population));
            }
        }

        return selected;
    }

    public Route rouletteSelect(List<Route> population) {
        Random random = new Random();
        // Each route's weight is 1/length; with lengths 10 and 20 the weights are 0.1 and 0.05,
        // the draw falls in 0 to 0.15, and the first route wins when it is below 0.1, two times in
        // three.
        float rand = random.nextFloat() * (float) population.stream().mapToDouble(r -> 1.0 / r.getLength()).sum();
        // The draw is a threshold on the running sum of inverse lengths, so short routes add
        // more and are reached sooner.
        float partSum = 0;
        for (Route r: population) {
            partSum += 1.0f /  r.getLength();
            if (partSum >= rand) return r;
        }

        // anyway return something
        return population.get(random.nextInt(populationSize));
    }

    /**
     * Runs a partial Fisher-Yates shuffle on the last k positions, reordering the input list in
     * place, and returns a view of its tail; for n 200 and k 40 it swaps indices 199 down to 160,
     * each with a random index at or below it.
     */
    public static<E> List<E> pickRandom(List<E> list, int k) {
        Random rand = new Random();
        int n = list.size();
        if (n < k) return null;
        for (int i = n - 1; i >= n - k; --i) {
            Collections.swap(list, i, rand.nextInt(i + 1));
        }
        return list.subList(n - k, n);
    }

    public Route tournamentSelect(List<Route> population) {
        // The batch is a view over the population just reordered; the shortest of the 40 wins
        // through Route.compareTo.
        List<Route> batch = pickRandom(population, tournamentSize);
        return Collections.min(batch);
    }

    /**
     * At rate 0.1, two path positions are swapped and a new Route recomputes the length. The swap
     * happens in the given route's own list, so only the returned Route has a matching length;
     * equal indices leave the path unchanged.
     */
    public Route mutate(Route route) {
        Random random = new Random();
        if (random.nextFloat() < mutationRate) {
            List<Integer> path = route.getPath();
            Collections.swap(path, random.nextInt(lastIndex), random.nextInt(lastIndex));

            return new Route(path, cityCount, distances, startCity);
        }

        return route;
    }

    public List<Route> nextGeneration(List<Route> selection) {
        List<Route> nextGen = new ArrayList<>();
        // Each step adds two children, so 2500 steps rebuild a population of exactly 5000.
        for (int i = 0; i < populationSize; i += 2) {
            List<Route> parents = pickRandom(selection, 2);

            // crossover
            List<Route> children = crossover(parents);

            // mutate
            children.set(0, mutate(children.get(0)));
            children.set(1, mutate(children.get(1)));

            nextGen.addAll(children);
        }

        return nextGen;
    }

    /**
     * Child one takes parent two's cities in the first point positions, and child two takes parent
     * one's cities from point on; swaps keep each path a permutation. Example with point 2:
     * [1,2,3,4] and [3,1,4,2] give [3,1,2,4] and [2,1,3,4]. Point 0 gives two copies of parent
     * one's order.
     */
    public List<Route> crossover(List<Route> parents) {
        int point = new Random().nextInt(lastIndex);
        List<Route> children = new ArrayList<>();

        List<Integer> path1 = new ArrayList<>(parents.get(0).getPath());
        List<Integer> path2 = new ArrayList<>(parents.get(1).getPath());

        // create the first child
        for (int i = 0; i < point; i++) {
            // indexOf scans the list, so crossover grows with the square of the path size.
            Collections.swap(path1, path1.indexOf(path2.get(i)), i);
        }
        children.add(new Route(path1, cityCount, distances, startCity));

        // now create the second child
        List<Integer> path0 = parents.get(0).getPath();
        for (int i = point; i < lastIndex; i++) {
            Collections.swap(path2, path2.indexOf(path0.get(i)), i);
        }
        children.add(new Route(path2, cityCount, distances, startCity));

        return children;
    }

    public Route solve() {
        List<Route> population = createInitialPopulation();
        // Returned unchanged only if maxGenerations is 0.
        Route fittest = population.get(0);

        for (int currentGen = 0; currentGen < maxGenerations; currentGen++) {
            // first create the selection
            List<Route> selection = select(population);
            population = nextGeneration(selection);

            fittest = Collections.min(population);
            // Strictly below the target ends the run early; otherwise the shortest route of the
            // last generation is returned.
            if (fittest.getLength() < targetLength) {
                break;
            }
        }

        return fittest;
    }

    public Observable<Route> solveAsync() {
        // defer runs nothing until subscription, then runs a fresh solve for each subscriber on
        // the subscribing thread unless a scheduler is applied; any exception becomes onError.
        return Observable.defer(new Callable<ObservableSource<? extends Route>>() {
            @Override
            public ObservableSource<? extends Route> call() throws Exception {
                try {
                    return Observable.just(solve());
                } catch(Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }
}
