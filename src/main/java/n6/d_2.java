/*
 * Specializes r_2 for h tasks and always builds it with false.
 */
package n6;

import l6.r_2;

public final class d_2 extends r_2<h> {
    public d_2() {
        super(false);
    }
}
