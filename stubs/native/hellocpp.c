/* Stand-in for the game's native library libhellocpp.so (the Cocos2d-x engine and game script):
 * blank, so that GameActivity's System.loadLibrary("hellocpp") succeeds on the JVM. */
int hellocpp_stand_in;
