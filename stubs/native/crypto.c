/*
 * Stand-in for the engine's libcrypto: LibNeuPlayer.loadLibrary loads it before libneuplayer.
 * The stand-in engine needs nothing from it, so it is empty.
 */
