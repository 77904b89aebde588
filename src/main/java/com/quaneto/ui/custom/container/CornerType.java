package com.quaneto.ui.custom.container;

/**
 * Which corners CornerClipper rounds. The ordinal is the cornerType attribute value, so ALL stays
 * first to match the attribute default 0. A side keeps its two corners, a corner keeps only
 * itself, and an OTHER_ type squares only the corner it names.
 */
enum CornerType {
    ALL,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    OTHER_BOTTOM_LEFT,
    OTHER_BOTTOM_RIGHT,
    OTHER_TOP_LEFT,
    OTHER_TOP_RIGHT
}
