/*
 * Pairs a template's element list with its column list; both are raw, mutable lists.
 */
package com.garsazo.labelout.app;

import java.util.ArrayList;
import java.util.List;

// label template data: its elements and columns
final class TemplateData {

    final List elements = new ArrayList();
    final List columns = new ArrayList();

}
