/*
 * Represents one closed tour that starts and ends at startCity and visits every other city once in
 * path order. Its length is summed from the distance matrix when it is built and stays fixed, and
 * compareTo orders routes by it for Collections.min.
 */
package com.soltezo.genetic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Route implements Comparable {
    int[][] distances;
    List<Integer> path;
    int startCity;
    int length;
    int cityCount = 0;

    public Route(int cityCount, int[][] distances, int startCity) {
        this.distances = distances;
        this.startCity = startCity;
        this.cityCount = cityCount;
        path = createRandomPath();
        length = computeLength();
    }

    /**
     * Keeps the given list itself, so changing it later leaves length stale.
     */
    public Route(List<Integer> path, int cityCount, int[][] distances, int startCity) {
        this.path = path;
        this.distances = distances;
        this.startCity = startCity;
        this.cityCount = cityCount;
        length = computeLength();
    }

    // compute the current path length
    public int computeLength() {
        int prev = startCity;
        int sum = 0;

        for (int next: path) {
            sum += distances[prev][next];
            prev = next;
        }

        // finally go back to the starting city
        sum += distances[path.get(cityCount - 2)][startCity];

        return sum;
    }

    private List<Integer> createRandomPath() {
        List<Integer> path = new ArrayList<Integer>();
        for (int i = 0; i < cityCount; i++) {
            // Every index except the start goes in, so the path holds cityCount - 1 distinct
            // cities.
            if (i != startCity) path.add(i);
        }

        Collections.shuffle(path);

        return path;
    }

    public List<Integer> getPath() {
        return path;
    }

    public int getLength() {
        return length;
    }

    /**
     * Prints the start at both ends so the output shows the full closed tour.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Path: ").append(startCity);
        for (int city: path) {
            sb.append(" ").append(city);
        }
        sb.append(" ").append(startCity).append("\n");

        sb.append("Length: ").append(length);

        return sb.toString();
    }

    @Override
    public int compareTo(Object o) {
        // Any argument other than a Route throws ClassCastException.
        Route another = (Route)o;
        if (length > another.getLength()) return 1;
        if (length < another.getLength()) return -1;
        return 0;
    }
}
