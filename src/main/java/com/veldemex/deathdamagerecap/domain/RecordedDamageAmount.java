/*
 * Works out the damage to record for a hit: health damage plus any absorption consumed, or only
 * the consumed absorption when the final damage was canceled.
 */
package com.veldemex.deathdamagerecap.domain;

public final class RecordedDamageAmount {
    private RecordedDamageAmount()
    {
    }

    public static float calculate(
        float finalHealthDamage,
        float absorptionBefore,
        float absorptionAfter,
        boolean finalDamageCanceled
    )
    {
        requireFiniteNonNegative(finalHealthDamage, "finalHealthDamage");
        requireFiniteNonNegative(absorptionBefore, "absorptionBefore");
        requireFiniteNonNegative(absorptionAfter, "absorptionAfter");

        // Absorption that rose during the hit counts as 0 rather than as a negative amount.
        float consumedAbsorption = Math.max(0.0f, absorptionBefore - absorptionAfter);
        // Example: health damage 4 with absorption falling from 6 to 2 gives 4 + 4 = 8. If the
        // damage was canceled, the result is 4.
        float result = finalDamageCanceled
            ? consumedAbsorption
            : finalHealthDamage + consumedAbsorption;
        // Two finite floats near Float.MAX_VALUE can add up to infinity, so the sum is checked
        // again. A result of 0 passes here, but DamageRecord and RecapRow reject amounts that are
        // not positive.
        if (Float.isInfinite(result) || Float.isNaN(result))
        {
            throw new IllegalArgumentException("Recorded damage amount is not finite");
        }
        return result;
    }

    private static void requireFiniteNonNegative(float value, String fieldName)
    {
        if (value < 0.0f || Float.isInfinite(value) || Float.isNaN(value))
        {
            throw new IllegalArgumentException(fieldName + " must be finite and non-negative");
        }
    }
}
