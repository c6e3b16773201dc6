package net.norratra.android.countriesvideoquiz;

/** Automatically generated file. DO NOT MODIFY */public final class Manifest {public static final class permission {public static final String C2D_MESSAGE="net.norratra.android.countriesvideoquiz.permission.C2D_MESSAGE";
}
}
