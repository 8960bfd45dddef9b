/**
 * Static helpers for vectors held in float arrays, where index 0 is x, 1 is y and 2 is z, plus
 * float arcsine and arccosine. Methods whose names end in 2, and add, subtract, scale,
 * scaleInPlace, negate and isLeftOf, read and write only x and y. The other vector methods use all
 * three components. Results are written into arrays the caller passes in; only
 * closestPointOnSegment allocates a temporary.
 */
final class VectorMath
{
    public static final float abs(float f)
    {
        if (f < 0)
        {
            return -f;
        }
        
        return f;
    }
    
    public static final void set(float[] array, float x, float y, float z)
    {
        array[0] = x;
        array[1] = y;
        array[2] = z;
    }
    
    public static final void copy(float[] dest, float[] source)
    {
        dest[0] = source[0];
        dest[1] = source[1];
        dest[2] = source[2];
    }
    
    public static final void copy2(float[] dest, float[] source)
    {
        dest[0] = source[0];
        dest[1] = source[1];
    }
    
    public static final void addInPlace(float[] dest, float[] addend)
    {
        dest[0] += addend[0];
        dest[1] += addend[1];
        dest[2] += addend[2];
    }
    
    public static final void add(float[] dest, float[] v1, float[] v2)
    {
        dest[0] = v1[0] + v2[0];
        dest[1] = v1[1] + v2[1];
    }
    
    public static final void subtract(float[] dest, float[] v1, float[] v2)
    {
        dest[0] = v1[0] - v2[0];
        dest[1] = v1[1] - v2[1];
    }
    
    public static final void scaleInPlace(float[] source, float d)
    {
        source[0] *= d;
        source[1] *= d;
    }
    
    public static final void scale(float[] dest, float[] source, float d)
    {
        dest[0] = source[0] * d;
        dest[1] = source[1] * d;
    }
    
    public static final void negate(float[] v)
    {
        v[0] = -v[0];
        v[1] = -v[1];
    }
    
    public static final boolean isLeftOf(float[] v1, float[] v2)
    {
        // This is the z part of the 2D cross product: for v1=(1,0) and v2=(0,1) it is 1*1-0*0=1,
        // so the result is true, and swapping the two gives false.
        if ((v1[0] * v2[1]) - (v1[1] * v2[0]) > 0)
        {
            return true;
        }
        
        return false;
    }
    
    public static final void cross(float[] v1, float[] u1, float[] u2)
    {
        // The products are held in temporaries so that v1 may be the same array as u1 or u2.
        float t1 = u1[1] * u2[2] - u2[1] * u1[2];
        float t2 = u1[2] * u2[0] - u2[2] * u1[0];
        float t3 = u1[0] * u2[1] - u2[0] * u1[1];
        
        v1[0] = t1;
        v1[1] = t2;
        v1[2] = t3;
    }
    
    public static final float normalizedFirst(float[] v)
    {
        float cross;
        
        // The result is the angle between (x,y) and the +x axis, from 0 to pi whatever the sign of
        // y: (0,2) gives acos(0)=pi/2 and (-3,0) gives acos(-1)=pi.
        cross = v[0] / length2(v);
        
        return acos(cross);
    }
    
    /**
     * Writes the point of segment segStart to segEnd closest to point into
     * closest. Segments under 0.01 long return false and write nothing.
     */
    public static final boolean closestPointOnSegment(float[] point, float[] segStart, float[] segEnd, float[] closest)
    {
        float[] lineDirection = new float[2];
        float lineSegmentLength;
        float u;
        
        lineDirection[0] = segEnd[0] - segStart[0];
        lineDirection[1] = segEnd[1] - segStart[1];
        
        // This is the plain length, not its square, so the cutoff is a length of 0.01.
        lineSegmentLength = length2(lineDirection);
        
        if (lineSegmentLength < 0.01f)
        {
            return false;
        }
        
        // u projects the point onto the line, with 0 at segStart and 1 at segEnd. For a segment
        // from (0,0) to (4,0) and the point (2,3), u=(2*4+3*0)/16=0.5, so closest is (2,0).
        u = ((point[0] - segStart[0]) * (segEnd[0] - segStart[0]) + (point[1] - segStart[1]) * (segEnd[1] - segStart[1])) / (lineSegmentLength * lineSegmentLength);
        
        // Clamping keeps the result on the segment: the point (6,1) gives u=24/16=1.5, which
        // becomes 1, so closest is (4,0).
        if (u < 0.0f)
        {
            u = 0.0f;
        }
        else if (u > 1.0f)
        {
            u = 1.0f;
        }
        
        closest[0] = segStart[0] + u * lineDirection[0];
        closest[1] = segStart[1] + u * lineDirection[1];
        
        return true;
    }
    
    public static final float length(float[] v)
    {
        float x, y, z;
        float dist;
        
        dist = (x = v[0]) * x + (y = v[1]) * y + (z = v[2]) * z;
        
        return (float)Math.sqrt(dist);
    }
    
    public static final float length2(float[] v)
    {
        float x, y;
        float dist;
        
        // Gives the 2D length of the vector, after the square root, not its square.
        dist = (x = v[0]) * x + (y = v[1]) * y;
        
        return (float)Math.sqrt(dist);
    }
    
    public static final void normalize(float[] v)
    {
        // The reciprocal is taken once and then used in three multiplications; the vector must not
        // have zero length.
        float length = 1.0f / length(v);
        
        v[0] *= length;
        v[1] *= length;
        v[2] *= length;
    }
    
    public static final float distanceSquared2(float[] c1, float[] c2)
    {
        float x, y;
        
        // The square root is skipped, which is enough for comparing distances.
        return (x = c2[0] - c1[0]) * x + (y = c2[1] - c1[1]) * y;
    }
    
    public static final float dot(float[] v1, float[] v2)
    {
        float x, y, z;
        
        x = v1[0] * v2[0];
        y = x + v1[1] * v2[1];
        z = y + v1[2] * v2[2];
        
        return z;
    }
    
    public static final float asin(float t)
    {
        float a, p, p2;
        int s2, s3;
        
        a = t;
        
        // Only the absolute value goes through the approximation, and the sign is put back at the
        // end. An input of 0 takes the negative branch but comes back as 0 from the small-value
        // path.
        if (t > 0)
        {
            s2 = 1;
        }
        else
        {
            s2 = -1;
            a = -a;
        }
        
        // An input outside -1 to 1 gives 0.
        if (a > 1)
        {
            return 0;
        }
        
        // Below 0.0001, asin(a) is taken as a itself.
        if (a < 0.0001)
        {
            if (s2 < 0)
            {
                a = -a;
            }
            
            return a;
        }
        
        // Above 0.5 the identity asin(a) = pi/2 - 2*asin(sqrt((1-a)/2)) is used, so the polynomial
        // only sees values up to 0.5.
        if (a > 0.5f)
        {
            s3 = 1;
            p2 = 0.5f * (1.0f - a);
            a = (float)Math.sqrt(p2);
        }
        else
        {
            s3 = 0;
            p2 = a * a;
        }
        
        // polynomial approximation of the arcsine
        p = (float)(((((0.042163199048 * p2 + 0.024181311049) * p2 + 0.045470025998) * p2 + 0.074953002686) * p2 + 0.16666752422) * p2 * a + a);
        
        if (s3 != 0)
        {
            // This turns the value back into asin(a) by the identity; for a=1, p2=0 and p=0, so
            // the result is pi/2.
            p = 1.5707963267948966f - (p + p);
        }
        
        p = s2 < 0 ? -p : p;
        
        return p;
    }
    
    public static final float acos(float t)
    {
        // An input below -1 gives 0.
        if (t < -1.0f) {
            return 0.0f;
        }
        
        if (t < -0.5f) {
            // For t=-1 this is pi - 2*asin(0) = pi.
            return 3.1415926535897932f - 2.0f * asin((float)Math.sqrt(0.5f * (1.0f + t)));
        }
        
        if (t > 1) {
            // An input above 1 also gives 0.
            return 0.0f;
        }
        if (t > 0.5) {
            // For t=1 this is 2*asin(0) = 0.
            return 2.0f * asin((float)Math.sqrt(0.5f * (1.0f - t)));
        }
        
        // In the middle range, acos(t) = pi/2 - asin(t); t=0 gives pi/2.
        return 1.5707963267948966f - asin(t);
    }
}
