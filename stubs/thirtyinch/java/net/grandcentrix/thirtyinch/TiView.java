/*
 * Stand-in for the TiView type of the maker's MVP library, which no registry serves. Written from this
 * app's callers only: a marker for the views that a presenter attaches.
 */
package net.grandcentrix.thirtyinch;

public interface TiView {
}
