/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dratetro.plaf;

class AvidTabbedPaneUI$1 {
}
