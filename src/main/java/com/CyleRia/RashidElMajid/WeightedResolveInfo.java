/*
 * Pairs a ResolveInfo with a mutable float weight so that an ActivityChooserModel's entries can be
 * sorted, heaviest first. equals and hashCode look only at the weight, so two entries for
 * different activities with equal weights compare equal.
 */
package com.CyleRia.RashidElMajid;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable{
        public final ResolveInfo resolveInfo;
        /**
         * Starts at 0 and is public and mutable; reassigning it changes the sort position and the
         * hash code.
         */
        public float weight;
        final ActivityChooserModel owner;
        
        public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo resolveInfo) {
            this.owner = model;
            this.resolveInfo = resolveInfo;
        }

        /**
         * Subtracts raw IEEE bit patterns, which follow numeric order for non-negative floats. For
         * example, with this at 1.0 and another at 2.0 the result is 0x40000000 minus 0x3F800000,
         * which is positive, so 1.0 sorts after 2.0.
         */
        @Override
        public final int compareTo(Object another) {
            // Higher weight sorts first
            return Float.floatToIntBits(((WeightedResolveInfo)another).weight) - Float.floatToIntBits(this.weight);
        }

        /**
         * Comparing floatToIntBits makes NaN equal to NaN and 0.0 unequal to -0.0; resolveInfo and
         * owner are not compared.
         */
        @Override
        public final boolean equals(Object obj) {
            if(this == obj) {
                return true;
            } else if(obj == null) {
                return false;
            } else if(this.getClass() != obj.getClass()) {
                return false;
            } else {
                WeightedResolveInfo other = (WeightedResolveInfo)obj;
                return Float.floatToIntBits(this.weight) == Float.floatToIntBits(other.weight);
            }
        }

        /**
         * Reads only the weight bits, so it agrees with equals.
         */
        @Override
        public final int hashCode() {
            return Float.floatToIntBits(this.weight) + 31;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append("resolveInfo:").append(this.resolveInfo.toString());
            // new BigDecimal widens the float to double and prints its exact binary value; for
            // example, 0.1f appears as 0.100000001490116119384765625.
            builder.append("; weight:").append(new BigDecimal(this.weight));
            builder.append("]");
            return builder.toString();
        }
    }
