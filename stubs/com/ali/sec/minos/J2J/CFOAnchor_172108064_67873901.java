package com.ali.sec.minos.J2J;

/**
 * Stand-in for the code obfuscator's runtime anchor class: the values that its opaque predicates
 * read. Any small value keeps every predicate at its constant truth.
 */
public class CFOAnchor_172108064_67873901 {
    public static int cfoAnchor_9 = 1, cfoAnchor_32 = 1, cfoAnchor_35 = 1, cfoAnchor_41 = 1, cfoAnchor_51 = 1,
            cfoAnchor_62 = 1, cfoAnchor_65 = 1, cfoAnchor_69 = 1, cfoAnchor_72 = 1, cfoAnchor_76 = 1,
            cfoAnchor_79 = 1, cfoAnchor_81 = 1, cfoAnchor_87 = 1, cfoAnchor_108 = 1, cfoAnchor_116 = 1,
            cfoAnchor_117 = 1;
}
