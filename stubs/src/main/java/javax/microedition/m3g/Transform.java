/*
 * Stand-in for the Mobile 3D Graphics API (JSR-184, javax.microedition.m3g), a renderer that no
 * registry serves. A plain scene graph with only the members the game calls; nothing is drawn.
 */
package javax.microedition.m3g;

/**
 * A 4x4 matrix, row by row, applied to column vectors.
 */
public class Transform
{
    private final float[] matrix = new float[16];

    public Transform()
    {
        setIdentity();
    }

    /**
     * Multiplies each 4-float vector of the array in place.
     */
    public final void transform(float[] vectors)
    {
        if (vectors.length % 4 != 0)
        {
            throw new IllegalArgumentException();
        }
        float[] result = new float[4];
        for (int v = 0; v < vectors.length; v += 4)
        {
            for (int row = 0; row < 4; row++)
            {
                result[row] = 0.0F;
                for (int col = 0; col < 4; col++)
                {
                    result[row] += matrix[row * 4 + col] * vectors[v + col];
                }
            }
            System.arraycopy(result, 0, vectors, v, 4);
        }
    }

    /**
     * setIdentity, set, postMultiply, postTranslate, postRotate and invert are package-private in
     * this stub, unlike JSR-184, where they are public.
     */
    final void setIdentity()
    {
        for (int i = 0; i < 16; i++)
        {
            matrix[i] = (i % 5 == 0) ? 1.0F : 0.0F;
        }
    }

    final void set(Transform other)
    {
        System.arraycopy(other.matrix, 0, matrix, 0, 16);
    }

    /**
     * This matrix becomes this times other.
     */
    final void postMultiply(Transform other)
    {
        multiply(other.matrix);
    }

    final void postTranslate(float tx, float ty, float tz)
    {
        multiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    /**
     * The angle is in degrees about the given unit axis.
     */
    final void postRotate(float angle, float ax, float ay, float az)
    {
        // The axis is used as given, with no normalizing and no check. JSR-184 accepts an axis of
        // any nonzero length and throws for a zero axis with a nonzero angle.
        // Transformable.setOrientation normalizes before this is called.
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float t = 1.0F - c;
        multiply(new float[] {
            t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
            t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
            t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
            0, 0, 0, 1 });
    }

    /**
     * Gauss-Jordan elimination with partial pivoting.
     */
    final void invert()
    {
        float[] a = new float[16];
        System.arraycopy(matrix, 0, a, 0, 16);
        setIdentity();
        for (int col = 0; col < 4; col++)
        {
            int pivot = col;
            for (int row = col + 1; row < 4; row++)
            {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col]))
                {
                    pivot = row;
                }
            }
            if (a[pivot * 4 + col] == 0.0F)
            {
                throw new ArithmeticException("singular transform");
            }
            swapRows(a, col, pivot);
            swapRows(matrix, col, pivot);
            float scale = 1.0F / a[col * 4 + col];
            for (int i = 0; i < 4; i++)
            {
                a[col * 4 + i] *= scale;
                matrix[col * 4 + i] *= scale;
            }
            for (int row = 0; row < 4; row++)
            {
                float factor = a[row * 4 + col];
                if (row != col && factor != 0.0F)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        a[row * 4 + i] -= factor * a[col * 4 + i];
                        matrix[row * 4 + i] -= factor * matrix[col * 4 + i];
                    }
                }
            }
        }
    }

    private static void swapRows(float[] m, int r1, int r2)
    {
        for (int i = 0; i < 4; i++)
        {
            float tmp = m[r1 * 4 + i];
            m[r1 * 4 + i] = m[r2 * 4 + i];
            m[r2 * 4 + i] = tmp;
        }
    }

    private void multiply(float[] right)
    {
        float[] result = new float[16];
        for (int row = 0; row < 4; row++)
        {
            for (int col = 0; col < 4; col++)
            {
                for (int k = 0; k < 4; k++)
                {
                    result[row * 4 + col] += matrix[row * 4 + k] * right[k * 4 + col];
                }
            }
        }
        System.arraycopy(result, 0, matrix, 0, 16);
    }
}
