/*
 * The five kinds of content a ShareEntity can carry.
 */
package third.social;

public enum ShareType {
    Text, Link, Photo, Video, Program
}
