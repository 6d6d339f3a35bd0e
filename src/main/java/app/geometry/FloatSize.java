/*
 * Mutable pair of float width and height; the public fields can change after construction.
 */
package app.geometry;

public class FloatSize {

    /*
     * Width dimension.
     */
    public float width;
    /*
     * Height dimension.
     */
    public float height;

    public FloatSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

}
