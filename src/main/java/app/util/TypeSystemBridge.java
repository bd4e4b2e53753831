/*
 * Collects several unrelated helpers behind one class that implements seven interfaces. Static
 * routines do multi-word field arithmetic in two forms: five 32-bit words reduced against
 * FIELD_MODULUS, and nine 64-bit words combined with XOR. In both, a multiply or square writes a
 * double-width product into a fresh scratch array, and a reduce method then folds it into the
 * caller's output. Other static helpers move the androidx.work database files into the no-backup
 * directory, read streams and write a string map as JSON. Instance methods mostly forward
 * type-system queries to TypeSystemContext.Default, and a few combine those queries into derived
 * checks.
 */
package app.util;

import android.content.Context;

import arith.GestureLayer;

import capture.CapturedTypeSource;

import collectionutil.MapUtils;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import components.ComponentFactory;

import descriptors.ClassDescriptor;
import descriptors.ClassifierDescriptor;
import descriptors.CutoutPresenter;
import descriptors.EditorListener;
import descriptors.FilterPanel;
import descriptors.ModuleKey;

import ads.NativeAd;

import engine.ResourceHolder;

import errortypes.ErrorTypeMarker;

import finder.ClassFinder;

import holders.TypeArgumentsHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jvmsupport.Intrinsics;

import kotlin.Pair;
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt;
import kotlin.reflect.jvm.internal.impl.types.checker.NewCapturedTypeConstructor;
import kotlin.reflect.jvm.internal.impl.types.model.CaptureStatus;
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance;
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt;

import layers.LayerAdapter;

import load.LoadOptions;

import logging.Logger;

import panels.ComponentLookup;
import panels.ElementPanel;

import providers.TypeProvider;

import reporting.ErrorReporter;
import reporting.FlagRegistry;

import resolveutil.DescriptorUtils;

import source.DescriptorSource;

import typemodel.CapturedType;
import typemodel.EditorFragment;
import typemodel.FreeBackgroundAdapter;
import typemodel.PosterFragment;
import typemodel.SplicingLayout;
import typemodel.TypeArgument;
import typemodel.TypeConstructor;
import typemodel.TypeDescriptor;
import typemodel.TypeKind;
import typemodel.TypeParameter;
import typemodel.TypeSubstitution;

import types.ArgumentList;
import types.FlexibleBounds;
import types.FlexibleBoundsPair;
import types.KotlinType;
import types.KotlinTypeKind;
import types.SimpleKotlinType;
import types.SimpleType;
import types.TypeBounds;
import types.TypeConstructorRef;
import types.TypeVariable;

import typesystem.TypeSystemCapture;
import typesystem.TypeSystemContext;

import workdb.DirectoryProvider;
import workdb.WorkDatabaseFiles;

public class TypeSystemBridge implements TypeProvider, ComponentFactory, DescriptorSource, ErrorReporter, ElementPanel, ClassFinder, TypeSystemContext {
    /**
     * The class declares no instance fields, so this and the other static instances behave the
     * same and differ only in identity.
     */
    public static final TypeSystemBridge INSTANCE = new TypeSystemBridge();
    public static final int[] VECTOR_STYLEABLE = {collage.collagemaker.photoeditor.R.attr.use_legacy_parser,
            collage.collagemaker.photoeditor.R.attr.vector_src};
    public static final TypeSystemBridge SHARED_INSTANCE = new TypeSystemBridge();
    public static final TypeSystemBridge FALLBACK_INSTANCE = new TypeSystemBridge();
    public static final TypeSystemBridge EMPTY_INSTANCE = new TypeSystemBridge();
    // 160-bit prime modulus, least significant word first
    public static final int[] FIELD_MODULUS = {Integer.MAX_VALUE, -1, -1, -1, -1};
    public static final int[] EXTENDED_MODULUS = {1, 1073741825, 0, 0, 0, -2, -2, -1, -1, -1};
    public static final int[] EXTENDED_MODULUS_COMPLEMENT = {-1, -1073741826, -1, -1, -1, 1, 1};
    /**
     * Nine words, the width of the long-word elements handled by the XOR routines below.
     */
    public static final long[] LONG_FIELD_CONSTANT = {3161836309350906777L, -7642453882179322845L, -3821226941089661423L,
            7312758566309945096L, -556661012383879292L, 8945041530681231562L, -4750851271514160027L,
            6847946401097695794L, 541669439031730457L};
    public static final int[] ELEVATION_STYLEABLE = {collage.collagemaker.photoeditor.R.attr.elevation};
    public static final TypeSystemBridge DEFAULT_INSTANCE = new TypeSystemBridge();

    /**
     * Checks only the upper end: toIndex equal to size passes, so (4, 4) is allowed while (5, 4)
     * throws; a negative toIndex is not rejected here.
     */
    public static final void checkToIndex(int i, int i2) {
        if (i > i2) {
            throw new IndexOutOfBoundsException("toIndex (" + i + ") is greater than size (" + i2 + ").");
        }
    }

    /**
     * Fails on a null holder before counting, then reports how many entries the holder's argument
     * list has.
     */
    public static final int sizeOf(TypeArgumentsHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "<this>");
        return holder.getArguments().size();
    }

    // Multiplies x by a precomputed table, accumulating the unreduced product into zz
    public static void bitslicedMultiply(long[] x, long[] table, long[] zz) {
        // Relies on zz starting at zero, because every pass XORs rows into zz and then shifts all
        // of it, so earlier contents would be shifted too. table must come from expandTable: rows
        // 0-15 hold the other operand times each 4-bit value and rows 16-31 hold the same rows
        // shifted left 4 bits. One byte of x therefore selects two 9-word rows whose XOR is that
        // byte's product.
        int shift = 56;
        do {
            long carry = 0;
            // Odd words go first, one byte at a time from the top byte down. Their rows land one
            // word low, at k - 1, because this pass shifts zz by 8 bits after every byte, 64 bits
            // in all, and the even pass then shifts it 56 more. Worked for the top byte of x[1]
            // (bit weight 64 + 56): it is placed at word 0, shifted 8 times here and 7 times
            // below, and ends at 0 + 64 + 56 bits.
            for (int k = 1; k < 9; k += 2) {
                int nibbles = (int) (x[k] >>> shift);
                int low = (nibbles & 15) * 9;
                int highNibble = nibbles >>> 4;
                int high = ((highNibble & 15) + 16) * 9;
                int offset = k - 1;
                for (int n = 0; n < 9; n++) {
                    zz[offset + n] = zz[offset + n] ^ (table[low + n] ^ table[high + n]);
                }
            }
            for (int n = 0; n < 16; n++) {
                long word = zz[n + 0];
                // Shifts the first 16 words left by 8 bits as one number. Java takes a shift
                // distance of -8 as 56, so carry >>> -8 brings the top byte of the previous word
                // into the low byte of this one. Sixteen words suffice because odd-word rows reach
                // at most word 14 and the shift moves bits only into word 15.
                zz[n + 0] = (word << 8) | (carry >>> (-8));
                carry = word;
            }
            shift -= 8;
        } while (shift >= 0);
        // Even words are placed at their own index k and need only 7 shifts, which are skipped
        // after the last byte. A byte at shift s therefore moves up s bits in total and ends at
        // bit weight 64k + s. This shift spans all 18 words because it also carries the odd-word
        // results.
        for (int evenShift = 56; evenShift >= 0; evenShift -= 8) {
            for (int k = 0; k < 9; k += 2) {
                int nibbles = (int) (x[k] >>> evenShift);
                int low = (nibbles & 15) * 9;
                int highNibble = nibbles >>> 4;
                int high = ((highNibble & 15) + 16) * 9;
                for (int n = 0; n < 9; n++) {
                    zz[k + n] = zz[k + n] ^ (table[low + n] ^ table[high + n]);
                }
            }
            if (evenShift > 0) {
                long carry = 0;
                for (int n = 0; n < 18; n++) {
                    long word = zz[n + 0];
                    zz[n + 0] = (word << 8) | (carry >>> (-8));
                    carry = word;
                }
            }
        }
    }

    /**
     * Returns false unless the classifier is a CutoutPresenter; in that case the answer is
     * isDenotableType applied to the type TypeUtilsKt.h gives for it. The two methods call each
     * other, so the recursion ends only when a derived classifier is accepted as a class or is not
     * a CutoutPresenter.
     */
    public static final boolean isTypeAliasType(KotlinType kotlinType) {
        CutoutPresenter cutoutPresenter;
        ClassifierDescriptor classifier = kotlinType.getConstructor().getClassifier();
        if (classifier instanceof CutoutPresenter) {
            cutoutPresenter = (CutoutPresenter) classifier;
        } else {
            cutoutPresenter = null;
        }
        if (cutoutPresenter == null) {
            return false;
        }
        return isDenotableType(TypeUtilsKt.h(cutoutPresenter));
    }

    /**
     * Does nothing unless the main database file exists at the default database path. Each
     * companion file (the main name plus each suffix in WorkDatabaseFiles.SUFFIXES) and then the
     * main file are renamed into the no-backup directory under the same name. Absent sources are
     * skipped, and a failed rename is only logged and leaves that file in place, so the method
     * does not throw for it.
     */
    public static final void migrateWorkDatabase(Context context) {
        Map map;
        Intrinsics.checkNotNullParameter(context, "context");
        File databasePath = context.getDatabasePath("androidx.work.workdb");
        Intrinsics.checkNotNullExpressionValue(databasePath, "context.getDatabasePath(WORK_DATABASE_NAME)");
        if (databasePath.exists()) {
            Logger.get().debug(WorkDatabaseFiles.TAG, "Migrating WorkDatabase to the no-backup directory");
            File sourcePath = context.getDatabasePath("androidx.work.workdb");
            Intrinsics.checkNotNullExpressionValue(sourcePath, "context.getDatabasePath(WORK_DATABASE_NAME)");
            File targetPath = new File(DirectoryProvider.INSTANCE.getNoBackupDir(context), "androidx.work.workdb");
            String[] suffixes = WorkDatabaseFiles.SUFFIXES;
            int length = suffixes.length;
            // Sizes the map from the suffix count with a floor of 16. A LinkedHashMap keeps
            // insertion order, so the renames happen in the order the files are added.
            int capacity = MapUtils.mapCapacity(length);
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
            for (String suffix : suffixes) {
                Pair pair = new Pair(new File(sourcePath.getPath() + suffix), new File(targetPath.getPath() + suffix));
                linkedHashMap.put(pair.getFirst(), pair.getSecond());
            }
            Pair databasePair = new Pair(sourcePath, targetPath);
            // With no suffixes, the map holds only the main pair. Otherwise a copy gets the main
            // pair appended, which places it after every suffixed file in iteration order.
            if (linkedHashMap.isEmpty()) {
                map = MapUtils.mapOf(databasePair);
            } else {
                LinkedHashMap merged = new LinkedHashMap(linkedHashMap);
                merged.put(databasePair.getFirst(), databasePair.getSecond());
                map = merged;
            }
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                File source = (File) entry.getKey();
                File target = (File) entry.getValue();
                if (source.exists()) {
                    // An existing target only triggers a warning; the rename is still attempted.
                    if (target.exists()) {
                        Logger.get().warning(WorkDatabaseFiles.TAG, "Over-writing contents of " + target);
                    }
                    String message = source.renameTo(target) ? "Migrated " + source + "to " + target : "Renaming " + source + " to " + target + " failed";
                    Logger.get().debug(WorkDatabaseFiles.TAG, message);
                }
            }
        }
    }

    /**
     * The product goes into a fresh zeroed array, as bitslicedMultiply needs, and z is written
     * only by the reduction from that array, so z may be the same array as x or y. A new 288-word
     * table is built from y on each call; multiplyLongFieldElements takes a prebuilt table
     * instead.
     */
    public static void multiplyReduced(long[] x, long[] y, long[] z) {
        long[] product = new long[18];
        bitslicedMultiply(x, expandTable(y), product);
        reduceWideElement(product, z);
    }

    /**
     * XORs the unreduced 18-word product into zz instead of reducing it, so several products can
     * be summed and reduced once afterwards with reduceWideElement; zz must have 18 words.
     */
    public static void multiplyAccumulate(long[] x, long[] y, long[] zz) {
        long[] product = new long[18];
        bitslicedMultiply(x, expandTable(y), product);
        for (int i = 0; i < 18; i++) {
            zz[i] = zz[i] ^ product[i];
        }
    }

    // Builds the lookup table of shifted multiples used by bitslicedMultiply
    public static long[] expandTable(long[] x) {
        // Lays the table out as 32 rows of 9 words, with row 0 left zero and row 1 holding x. Each
        // pass builds row 2i as row i shifted left one bit and row 2i + 1 as row 2i XOR x. After 7
        // passes, rows 0-15 hold x times every 4-bit value: offset 18 is row 2 from row 1, offset
        // 36 is row 4 from row 2, and so on up to offset 126 for row 14.
        long[] table = new long[288];
        System.arraycopy(x, 0, table, 9, 9);
        int remaining = 7;
        int offset = 0;
        long carry;
        while (true) {
            carry = 0;
            if (remaining <= 0) {
                break;
            }
            offset += 18;
            int half = offset >>> 1;
            for (int k = 0; k < 9; k++) {
                long word = table[half + k];
                table[offset + k] = (word << 1) | (carry >>> 63);
                carry = word;
            }
            int top = offset + 8;
            long topWord = table[top];
            // After the one-bit shift, bits from 59 up in word 8 are removed and folded into word
            // 0 as XORed copies shifted by 0, 2, 5 and 10. This is the same fold reduceWideElement
            // uses, and it keeps each row's word 8 below 2^59.
            long overflow = topWord >>> 59;
            table[offset] = (overflow << 10) ^ ((overflow ^ (overflow << 2)) ^ (overflow << 5)) ^ table[offset];
            table[top] = topWord & 576460752303423487L;
            int next = offset + 9;
            for (int k = 0; k < 9; k++) {
                table[next + k] = table[offset + k] ^ table[9 + k];
            }
            remaining--;
        }
        int k = 0;
        // Rows 16-31 are rows 0-15 shifted left 4 bits, done as one 144-word shift; carry starts
        // at 0 from the last loop pass. Each row's top word is under 2^59, so carry >>> 60 is zero
        // across every row boundary and a top word shifted by 4 stays under 2^63.
        while (k < 144) {
            long word = table[k + 0];
            table[k + 144] = (word << 4) | (carry >>> (-4));
            k++;
            carry = word;
        }
        return table;
    }

    /**
     * Reads in 4096-byte chunks until read returns a negative count. It therefore blocks until end
     * of stream and holds the whole stream in memory, and an empty stream yields an empty array.
     * The stream is not closed here.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer, 0, 4096);
            if (read < 0) {
                return byteArrayOutputStream.toByteArray();
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }

    // Folds the carry word back into z and reduces it below FIELD_MODULUS
    public static void reduceCarry(int carry, int[] z) {
        // -2147483647 masked to 32 bits is 0x80000001, that is 2^31 + 1, which equals 2^160 minus
        // FIELD_MODULUS. A carry c out of word 4 stands for c times 2^160, so it is folded back as
        // c times 0x80000001 added at word 0. If that addition carries past word 1 and the
        // increment from word 2 reports an overflow, the same value is added once more.
        if (carry != 0) {
            long sum = (carry & 4294967295L) * (-2147483647 & 4294967295L) + (z[0] & 4294967295L) + 0;
            z[0] = (int) sum;
            long next = (sum >>> 32) + (4294967295L & z[1]);
            z[1] = (int) next;
            if (((next >>> 32) != 0 ? GestureLayer.incrementAt(z, 5, 2) : 0) != 0) {
                GestureLayer.addWord(z, 5, -2147483647);
                return;
            }
        }
        // A value in [FIELD_MODULUS, 2^160) can still remain, and only when the top word is all
        // ones, so the comparison runs only then. Adding 0x80000001 modulo 2^160 subtracts
        // FIELD_MODULUS.
        if (z[4] == -1 && GestureLayer.isGreaterOrEqual(z, FIELD_MODULUS)) {
            GestureLayer.addWord(z, 5, -2147483647);
        }
    }

    /**
     * A non-null classifier counts when DescriptorUtils.isClass accepts it and DescriptorUtilsKt.g
     * of it differs from e_2.f. A null classifier, or one that fails either test, falls through to
     * isTypeAliasType.
     */
    public static final boolean isDenotableType(KotlinType kotlinType) {
        ClassifierDescriptor classifier = kotlinType.getConstructor().getClassifier();
        return (classifier != null ? DescriptorUtils.isClass(classifier) && !Intrinsics.areEqual(DescriptorUtilsKt.g((ClassDescriptor) classifier), kotlin.reflect.jvm.internal.impl.builtins.e_2.f) : false) || isTypeAliasType(kotlinType);
    }

    /**
     * Computes x - y into z over five words. When the subtraction borrows, the result has wrapped
     * by 2^160, and taking 0x80000001 from word 0 (passing on any borrow) adds FIELD_MODULUS back
     * modulo 2^160. Example: x = 1, y = 2 wraps to 2^160 - 1, and the correction gives 2^160 -
     * 2^31 - 2 = FIELD_MODULUS - 1, which is -1 modulo FIELD_MODULUS.
     */
    public static void subtractModulus(int[] x, int[] y, int[] z) {
        if (GestureLayer.subtract(x, y, z) != 0) {
            long diff = (z[0] & 4294967295L) - (4294967295L & -2147483647);
            z[0] = (int) diff;
            if ((diff >> 32) != 0) {
                GestureLayer.decrementAt(z, 5, 1);
            }
        }
    }

    /**
     * Prefers the entry in LayerAdapter.DESCRIPTORS for the key. On a miss it builds one with
     * FilterPanel.createDescriptor without storing it, so each miss yields a fresh object.
     */
    public static final EditorListener lookupDescriptor(ModuleKey moduleKey) {
        Intrinsics.checkNotNullParameter(moduleKey, "<this>");
        EditorListener layerDescriptor = (EditorListener) LayerAdapter.DESCRIPTORS.get(moduleKey);
        return layerDescriptor == null ? FilterPanel.createDescriptor(moduleKey) : layerDescriptor;
    }

    /**
     * Writes the map as one JSON object in the HashMap's iteration order, which is not sorted.
     * Keys and non-null values are quoted after escapeJson, and a null value is written as the
     * bare word null. Example: a map with a -> x and b -> null gives {"a":"x","b":null}, or the
     * same entries in reverse order. The outer loop body runs once.
     */
    public static void appendJsonMap(StringBuilder builder, HashMap<String, String> map) {
        String closing;
        builder.append("{");
        Set<String> keySet = map.keySet();
        Iterator<String> it = keySet.iterator();
        boolean first = true;
        while (true) {
            while (it.hasNext()) {
                String key = it.next();
                // first suppresses the comma before the first entry, so an empty map gives {}.
                if (!first) {
                    builder.append(",");
                }
                first = false;
                String value = map.get(key);
                builder.append("\"");
                builder.append(escapeJson(key));
                builder.append("\":");
                if (value == null) {
                    closing = "null";
                } else {
                    builder.append("\"");
                    builder.append(escapeJson(value));
                    closing = "\"";
                }
                builder.append(closing);
            }
            builder.append("}");
            return;
        }
    }

    // Escapes backslashes and quotes so the text stays inside its JSON string
    private static String escapeJson(String text) {
        // A null key can reach here from a HashMap and gets null back, which StringBuilder.append
        // writes as the four letters null inside the quotes.
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public SimpleType asSimpleType(PosterFragment posterFragment) {
        // Most overrides forward to TypeSystemContext.Default; the ones that also pass this give
        // the default this object as its context.
        return TypeSystemContext.Default.asSimpleType(posterFragment);
    }

    @Override
    public boolean isCapturedType(CapturedType capturedType) {
        Intrinsics.checkNotNullParameter(capturedType, "$receiver");
        // True only for instances of CapturedTypeSource; any other CapturedType gives false.
        return capturedType instanceof CapturedTypeSource;
    }

    @Override
    public CutoutPresenter asTypeAliasType(FreeBackgroundAdapter freeBackgroundAdapter) {
        return TypeSystemContext.Default.asTypeAliasType(freeBackgroundAdapter);
    }

    @Override
    public boolean isStubType(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.isStubType(typeConstructor);
    }

    @Override
    public boolean isErrorType(CapturedType capturedType) {
        return TypeSystemContext.Default.isErrorType(capturedType);
    }

    public boolean isDefinitelyNotNullable(EditorFragment editorFragment) {
        Intrinsics.checkNotNullParameter(editorFragment, "$receiver");
        // Only a PosterFragment can pass, and it passes exactly when isNothingType holds for it;
        // any other fragment kind gives false.
        return editorFragment instanceof PosterFragment && isNothingType((PosterFragment) editorFragment);
    }

    @Override
    public void handleObject(Object obj) {
        NativeAd nativeAd = (NativeAd) obj;
    }

    public boolean isUninferredType(EditorFragment editorFragment) {
        return TypeSystemContext.Default.isUninferredType(editorFragment);
    }

    @Override
    public TypeParameter getArgumentAt(TypeConstructor typeConstructor, int i) {
        return TypeSystemContext.Default.getArgumentAt(typeConstructor, i);
    }

    @Override
    public TypeArgument getTypeArgumentParameter(SplicingLayout splicingLayout, int i) {
        return TypeSystemContext.Default.getTypeArgumentParameter(this, splicingLayout, i);
    }

    /**
     * When asSimpleFlexibleType yields a simple type, returns that type made nullable through
     * withNullability. If either step yields null, the input itself comes back unchanged.
     */
    public EditorFragment lowerBoundOrSelf(EditorFragment editorFragment) {
        Intrinsics.checkNotNullParameter(editorFragment, "$receiver");
        SimpleKotlinType simpleType = asSimpleFlexibleType(editorFragment);
        if (simpleType != null) {
            SimpleKotlinType nullable = withNullability(simpleType, true);
            if (nullable != null) {
                return nullable;
            }
        }
        return editorFragment;
    }

    @Override
    public TypeBounds getSimpleTypeOf(TypeArgument typeArgument) {
        return TypeSystemContext.Default.getSimpleTypeOf(typeArgument);
    }

    @Override
    public TypeBounds createIntersectionType(ArrayList arrayList) {
        return TypeSystemContext.Default.createIntersectionType(arrayList);
    }

    @Override
    public boolean isEqualTypes(PosterFragment posterFragment, PosterFragment posterFragment2) {
        return TypeSystemContext.Default.isEqualTypes(posterFragment, posterFragment2);
    }

    @Override
    public SimpleKotlinType captureFromArguments(PosterFragment posterFragment, CaptureStatus captureStatus) {
        return TypeSystemContext.Default.captureFromArguments(posterFragment, captureStatus);
    }

    @Override
    public boolean isNothingConstructor(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.isNothingConstructor(typeConstructor);
    }

    @Override
    public boolean hasDenotableConstructor(EditorFragment editorFragment) {
        Intrinsics.checkNotNullParameter(editorFragment, "$receiver");
        // Both checks must hold: the type's constructor must be common-denotable and the type must
        // not be uninferred. The constructor check runs first.
        return isCommonDenotable(getTypeConstructorOf(editorFragment)) && !isUninferredType(editorFragment);
    }

    @Override
    public PosterFragment lowerBoundIfFlexible(EditorFragment editorFragment) {
        return TypeSystemContext.Default.lowerBoundIfFlexible(this, editorFragment);
    }

    @Override
    public Set getSupertypes(PosterFragment posterFragment) {
        return TypeSystemContext.Default.getSupertypes(this, posterFragment);
    }

    @Override
    public ArgumentList asArgumentList(EditorFragment editorFragment) {
        return TypeSystemContext.Default.asArgumentList(editorFragment);
    }

    @Override
    public boolean isParameterBoundTo(TypeParameter typeParameter, TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.isParameterBoundTo(typeParameter, typeConstructor);
    }

    @Override
    public boolean isCommonDenotable(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.isCommonDenotable(typeConstructor);
    }

    @Override
    public int getParameterCount(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.getParameterCount(typeConstructor);
    }

    @Override
    public Collection getSupertypesOf(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.getSupertypesOf(typeConstructor);
    }

    @Override
    public SimpleKotlinType getSimpleTypeFromDescriptor(TypeDescriptor typeDescriptor) {
        return TypeSystemContext.Default.getSimpleTypeFromDescriptor(typeDescriptor);
    }

    @Override
    public void onClassDescriptorSeen(ClassDescriptor classDescriptor) {
        // Only checks the argument for null; nothing is recorded.
        Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
    }

    @Override
    public SimpleKotlinType getSimpleTypeOrNull(TypeDescriptor typeDescriptor) {
        return TypeSystemContext.Default.getSimpleTypeOrNull(typeDescriptor);
    }

    @Override
    public boolean hasCapturedType(PosterFragment posterFragment) {
        Intrinsics.checkNotNullParameter(posterFragment, "$receiver");
        // Converts to a simple type first; a null conversion or a null captured-type result both
        // give false.
        SimpleKotlinType simpleType = asSimpleFlexibleType(posterFragment);
        return (simpleType != null ? asCapturedType(simpleType) : null) != null;
    }

    @Override
    public TypeConstructorRef getCapturedTypeConstructor(PosterFragment posterFragment) {
        return TypeSystemContext.Default.getCapturedTypeConstructor(posterFragment);
    }

    @Override
    public TypeVariance getVariance(TypeArgument typeArgument) {
        return TypeSystemContext.Default.getVariance(typeArgument);
    }

    @Override
    public CapturedType asCapturedType(PosterFragment posterFragment) {
        return TypeSystemContext.Default.asCapturedType(this, posterFragment);
    }

    @Override
    public boolean isStubTypeConstructor(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.isStubTypeConstructor(typeConstructor);
    }

    @Override
    public SimpleKotlinType withNullability(PosterFragment posterFragment, boolean nullable) {
        return TypeSystemContext.Default.withNullability(posterFragment, nullable);
    }

    @Override
    public SimpleKotlinType asSimpleFlexibleType(EditorFragment editorFragment) {
        return TypeSystemContext.Default.asSimpleFlexibleType(editorFragment);
    }

    @Override
    public boolean isAnyConstructor(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.isAnyConstructor(typeConstructor);
    }

    @Override
    public int getArgumentCount(SplicingLayout splicingLayout) {
        return TypeSystemContext.Default.getArgumentCount(this, splicingLayout);
    }

    @Override
    public SimpleKotlinType getTypeSubstitution(TypeSubstitution typeSubstitution) {
        return TypeSystemContext.Default.getTypeSubstitution(typeSubstitution);
    }

    @Override
    public PosterFragment getUpperBound(EditorFragment editorFragment) {
        return TypeSystemContext.Default.getUpperBound(this, editorFragment);
    }

    @Override
    public boolean isTypeArgumentStar(TypeArgument typeArgument) {
        return TypeSystemContext.Default.isTypeArgumentStar(typeArgument);
    }

    @Override
    public TypeBounds getArgumentListOf(EditorFragment editorFragment) {
        return TypeSystemContext.Default.getArgumentListOf(editorFragment);
    }

    @Override
    public TypeConstructor getTypeConstructorOf(EditorFragment editorFragment) {
        return TypeSystemContext.Default.getTypeConstructorOf(this, editorFragment);
    }

    @Override
    public boolean isNothingType(PosterFragment posterFragment) {
        return TypeSystemContext.Default.isNothingType(posterFragment);
    }

    @Override
    public int getArgumentCountOf(EditorFragment editorFragment) {
        return TypeSystemContext.Default.getArgumentCountOf(editorFragment);
    }

    @Override
    public boolean hasStubConstructor(PosterFragment posterFragment) {
        Intrinsics.checkNotNullParameter(posterFragment, "$receiver");
        // Tests the constructor from getCapturedTypeConstructor, not the one from
        // getTypeConstructorOf.
        return isStubType(getCapturedTypeConstructor(posterFragment));
    }

    @Override
    public NewCapturedTypeConstructor createCapturedTypeConstructor(CapturedType capturedType) {
        return TypeSystemContext.Default.createCapturedTypeConstructor(capturedType);
    }

    @Override
    public TypeArgument getArgument(EditorFragment editorFragment, int i) {
        return TypeSystemContext.Default.getArgument(editorFragment, i);
    }

    @Override
    public SplicingLayout getTypeParameterOf(PosterFragment posterFragment) {
        return TypeSystemContext.Default.getTypeParameterOf(posterFragment);
    }

    @Override
    public FlexibleBounds getFlexibleBounds(EditorFragment editorFragment) {
        return TypeSystemContext.Default.getFlexibleBounds(editorFragment);
    }

    @Override
    public EditorFragment withoutAnnotations(EditorFragment editorFragment) {
        return TypeSystemContext.Default.withoutAnnotations(this, editorFragment);
    }

    @Override
    public TypeArgument getArgumentOrNull(PosterFragment posterFragment, int i) {
        int inRange;
        Intrinsics.checkNotNullParameter(posterFragment, "$receiver");
        // Bounds-checks before calling getArgument: an index below 0, or at or past
        // getArgumentCountOf, gives null. Example: with two arguments, i = 1 returns the second
        // one and i = 2 returns null.
        if (i >= 0 && i < getArgumentCountOf(posterFragment)) {
            inRange = 1;
        } else {
            inRange = 0;
        }
        if (inRange != 0) {
            return getArgument(posterFragment, i);
        }
        return null;
    }

    @Override
    public List getParametersOfType(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.getParametersOfType(typeConstructor);
    }

    @Override
    public TypeBounds getSimpleTypeOfCaptured(CapturedType capturedType) {
        return TypeSystemContext.Default.getSimpleTypeOfCaptured(capturedType);
    }

    @Override
    public KotlinTypeKind getRepresentationOfKind(TypeKind typeKind) {
        return TypeSystemContext.Default.getRepresentationOfKind(typeKind);
    }

    @Override
    public boolean isDenotableFlexible(EditorFragment editorFragment) {
        return TypeSystemContext.Default.isDenotableFlexible(this, editorFragment);
    }

    @Override
    public boolean hasNothingConstructor(PosterFragment posterFragment) {
        Intrinsics.checkNotNullParameter(posterFragment, "$receiver");
        // Like hasStubConstructor, judges the constructor from getCapturedTypeConstructor.
        return isNothingConstructor(getCapturedTypeConstructor(posterFragment));
    }

    @Override
    public CaptureStatus getCaptureStatusOf(CapturedType capturedType) {
        return TypeSystemContext.Default.getCaptureStatusOf(capturedType);
    }

    @Override
    public boolean isCapturedSubtype(PosterFragment posterFragment) {
        return TypeSystemContext.Default.isCapturedSubtype(posterFragment);
    }

    @Override
    public boolean hasMixedNothingBounds(EditorFragment editorFragment) {
        Intrinsics.checkNotNullParameter(editorFragment, "$receiver");
        // True when exactly one of the lower and upper bounds is a Nothing type as judged by
        // isNothingType; both or neither give false.
        return isNothingType(lowerBoundIfFlexible(editorFragment)) != isNothingType(getUpperBound(editorFragment));
    }

    @Override
    public boolean isEqualTypeConstructor(PosterFragment posterFragment) {
        return TypeSystemContext.Default.isEqualTypeConstructor(posterFragment);
    }

    @Override
    public boolean isPrimitiveTypeConstructor(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.isPrimitiveTypeConstructor(typeConstructor);
    }

    @Override
    public List getSupertypeList(EditorFragment editorFragment) {
        return TypeSystemContext.Default.getSupertypeList(editorFragment);
    }

    @Override
    public boolean isTypeVariableType(EditorFragment editorFragment) {
        Intrinsics.checkNotNullParameter(editorFragment, "$receiver");
        // Answers by instance check alone: only ErrorTypeMarker instances count.
        return editorFragment instanceof ErrorTypeMarker;
    }

    @Override
    public TypeSystemCapture getTypeSystemCapture(PosterFragment posterFragment) {
        return TypeSystemContext.Default.getTypeSystemCapture(this, posterFragment);
    }

    @Override
    public boolean areEqualTypeConstructors(TypeConstructor typeConstructor, TypeConstructor typeConstructor2) {
        return TypeSystemContext.Default.areEqualTypeConstructors(typeConstructor, typeConstructor2);
    }

    @Override
    public boolean getPrimitiveTypeMark(TypeConstructor typeConstructor) {
        return TypeSystemContext.Default.getPrimitiveTypeMark(typeConstructor);
    }

    @Override
    public TypeVariance getVarianceOfArgument(TypeParameter typeParameter) {
        return TypeSystemContext.Default.getVarianceOfArgument(typeParameter);
    }

    @Override
    public boolean hasFlexibleUpperBound(EditorFragment editorFragment) {
        Intrinsics.checkNotNullParameter(editorFragment, "$receiver");
        // False when the fragment has no flexible bounds or when getFlexibleBoundsOf finds none
        // for them; the bounds object is passed on as a TypeDescriptor.
        FlexibleBounds flexibleBounds = getFlexibleBounds(editorFragment);
        return flexibleBounds != null && getFlexibleBoundsOf(flexibleBounds) != null;
    }

    @Override
    public TypeBounds getCommonSupertype(PosterFragment posterFragment, PosterFragment posterFragment2) {
        return TypeSystemContext.Default.getCommonSupertype(this, posterFragment, posterFragment2);
    }

    @Override
    public TypeVariable getTypeVariableOf(TypeDescriptor typeDescriptor) {
        return TypeSystemContext.Default.getTypeVariableOf(typeDescriptor);
    }

    public FlexibleBoundsPair getFlexibleBoundsOf(TypeDescriptor typeDescriptor) {
        return TypeSystemContext.Default.getFlexibleBoundsOf(typeDescriptor);
    }

    @Override
    public boolean isMarkedNullable(PosterFragment posterFragment) {
        return TypeSystemContext.Default.isMarkedNullable(posterFragment);
    }

    /**
     * Never returns normally: it always throws AssertionError with the set's contents appended to
     * the message, so callers never receive a value.
     */
    public KotlinType throwIntersectionError(LinkedHashSet linkedHashSet) {
        Intrinsics.checkNotNullParameter(linkedHashSet, "types");
        throw new AssertionError(androidx.activity.b_2.e("There should be no intersection type in existing descriptors, but found: ")
                .append(kotlin.collections.c_2.N0(linkedHashSet, null, null, null, null, 63)).toString());
    }

    @Override
    public Object getSdkVersionInfo() {
        List entries = FlagRegistry.ENTRIES;
        return com.google.android.gms.internal.measurement.j_2.b.zza_3().j();
    }

    // Writes the 9-word element spread out over 18 words, leaving the product unreduced
    public static void squareUnreduced(long[] x, long[] zz) {
        com.google.android.play.core.appupdate.d_2.w(zz, 0, x[0]);
        com.google.android.play.core.appupdate.d_2.w(zz, 2, x[1]);
        com.google.android.play.core.appupdate.d_2.w(zz, 4, x[2]);
        com.google.android.play.core.appupdate.d_2.w(zz, 6, x[3]);
        com.google.android.play.core.appupdate.d_2.w(zz, 8, x[4]);
        com.google.android.play.core.appupdate.d_2.w(zz, 10, x[5]);
        com.google.android.play.core.appupdate.d_2.w(zz, 12, x[6]);
        com.google.android.play.core.appupdate.d_2.w(zz, 14, x[7]);
        com.google.android.play.core.appupdate.d_2.w(zz, 16, x[8]);
    }

    /**
     * Five-word inputs give a ten-word product in fresh scratch space before reduction, so z may
     * alias x or y.
     */
    public static void multiplyFieldElements(int[] x, int[] y, int[] z) {
        int[] product = new int[10];
        GestureLayer.multiply(x, y, product);
        reduceFieldElement(product, z);
    }

    /**
     * Takes y's table already built by expandTable, so repeated products with the same y skip the
     * 288-word build. The scratch product is fresh and zeroed, as bitslicedMultiply requires.
     */
    public static void multiplyLongFieldElements(long[] x, long[] table, long[] z) {
        long[] product = new long[18];
        bitslicedMultiply(x, table, product);
        reduceWideElement(product, z);
    }

    /**
     * Loops until length bytes have arrived or read reports end of stream, and returns how many
     * were stored from index 0. A result below length means the stream ended early. length must
     * not exceed buffer.length, and length 0 returns 0 without reading.
     */
    public static int readFully(InputStream inputStream, byte[] buffer, int length) throws IOException {
        int read;
        int total = 0;
        while (total < length && (read = inputStream.read(buffer, 0 + total, length - total)) >= 0) {
            total += read;
        }
        return total;
    }

    // Reduces a 10-word product to a 5-word element
    public static void reduceFieldElement(int[] xx, int[] z) {
        // Uses 2^160 = 2^31 + 1 modulo FIELD_MODULUS: each high word xx[5 + i] is added to word i
        // both as is and shifted left 31 bits, with carries running upward from sum0 to sum4.
        // Example: xx[5] = 1 with every other word 0 gives z[0] = 0x80000001. Each sum stays below
        // 2^64, and >>> reads it as unsigned.
        long x5 = xx[5] & 4294967295L;
        long x6 = xx[6] & 4294967295L;
        long x7 = xx[7] & 4294967295L;
        long x8 = xx[8] & 4294967295L;
        long x9 = xx[9] & 4294967295L;
        long sum0 = (xx[0] & 4294967295L) + x5 + (x5 << 31) + 0;
        z[0] = (int) sum0;
        long sum1 = (xx[1] & 4294967295L) + x6 + (x6 << 31) + (sum0 >>> 32);
        z[1] = (int) sum1;
        long sum2 = (xx[2] & 4294967295L) + x7 + (x7 << 31) + (sum1 >>> 32);
        z[2] = (int) sum2;
        long sum3 = (xx[3] & 4294967295L) + x8 + (x8 << 31) + (sum2 >>> 32);
        z[3] = (int) sum3;
        long sum4 = (4294967295L & xx[4]) + x9 + (x9 << 31) + (sum3 >>> 32);
        z[4] = (int) sum4;
        // The carry out of word 4 is under 2^32, and reduceCarry folds it back in and finishes the
        // reduction.
        reduceCarry((int) (sum4 >>> 32), z);
    }

    // Reduces an 18-word product to a 9-word element
    public static void reduceWideElement(long[] xx, long[] z) {
        // Folds words 9-17 down. Each high word i is XORed into word i - 9 shifted left by 5, 7,
        // 10 and 15, and into word i - 8 shifted right by the matching 59, 57, 54 and 49, so each
        // copy splits across the word boundary. Word 17 is handled first because its fold changes
        // word 9 (kept in upper) and word 8, both of which are folded or written later.
        long x9 = xx[9];
        long x17 = xx[17];
        long upper = x9 ^ x17 >>> 59 ^ x17 >>> 57 ^ x17 >>> 54 ^ x17 >>> 49;
        long pending = x17 << 15 ^ (xx[8] ^ x17 << 5 ^ x17 << 7 ^ x17 << 10);
        // Walks down from word 16 so each output word z[i - 8] is written only once its last
        // contribution, carried in pending, is known. pending then carries word i - 9's share to
        // the next step.
        for (int i = 16; i >= 10; i--) {
            long word = xx[i];
            z[i - 8] = pending ^ word >>> 59 ^ word >>> 57 ^ word >>> 54 ^ word >>> 49;
            pending = xx[i - 9] ^ word << 5 ^ word << 7 ^ word << 10 ^ word << 15;
        }
        z[1] = pending ^ upper >>> 59 ^ upper >>> 57 ^ upper >>> 54 ^ upper >>> 49;
        long low = upper << 15 ^ (xx[0] ^ upper << 5 ^ upper << 7 ^ upper << 10);
        // The fold can leave bits from 59 up in word 8. They are removed and XORed into word 0
        // with shifts 0, 2, 5 and 10, as in expandTable, so the top word ends under 2^59.
        long top = z[8];
        long overflow = top >>> 59;
        z[0] = low ^ overflow ^ overflow << 2 ^ overflow << 5 ^ overflow << 10;
        z[8] = 0x7ffffffffffffffL & top;
    }

    /**
     * Same flow as multiplyFieldElements, with a squaring routine in place of the general product.
     */
    public static void squareFieldElement(int[] x, int[] z) {
        int[] product = new int[10];
        GestureLayer.square(x, product);
        reduceFieldElement(product, z);
    }

    /**
     * z is written only after the squaring into scratch space, so it may be the same array as x.
     */
    public static void squareWideElement(long[] x, long[] z) {
        long[] product = new long[18];
        squareUnreduced(x, product);
        reduceWideElement(product, z);
    }

    // Squares x repeatedly, count times in all
    public static void powerFieldElement(int count, int[] x, int[] z) {
        // The first squaring happens before count is checked, so a count of 0 or below still
        // squares once. A count of 3 squares three times and leaves x to the power 8 in z. Later
        // rounds square z instead of x, so z may also be x.
        int[] product = new int[10];
        GestureLayer.square(x, product);
        while (true) {
            reduceFieldElement(product, z);
            count--;
            if (count <= 0) {
                return;
            } else {
                GestureLayer.square(z, product);
            }
        }
    }

    // Squares x repeatedly, count times in all
    public static void powerLongFieldElement(int count, long[] x, long[] z) {
        // Same loop for nine-word elements: count 1 leaves x squared in z, count 2 leaves x to the
        // fourth power, and count 0 still squares once.
        long[] product = new long[18];
        squareUnreduced(x, product);
        while (true) {
            reduceWideElement(product, z);
            count--;
            if (count <= 0) {
                return;
            } else {
                squareUnreduced(z, product);
            }
        }
    }

    public static void xorFieldElements(long[] x, long[] y, long[] z) {
        // XOR is the addition for these nine-word elements, so this adds x and y. z may alias
        // either input, since each word is read before it is written.
        for (int i = 0; i < 9; i++) {
            z[i] = x[i] ^ y[i];
        }
    }

    @Override
    public Object getComponent(ComponentLookup lookup) {
        // Hands the lookup to the analytics connector registrar's component factory and returns
        // what it builds.
        return AnalyticsConnectorRegistrar._lambda$getComponents$0(lookup);
    }

    @Override
    public ResourceHolder transcode(ResourceHolder resource, LoadOptions options) {
        // Returns the same resource and ignores options, so the data passes through unchanged.
        return resource;
    }

    /**
     * This callback and the next three have empty bodies, so notifications sent to this object are
     * dropped.
     */
    @Override
    public void onDebugMessage(String message) {
    }

    @Override
    public void onClassDescriptorFound(ClassDescriptor classDescriptor) {
    }

    @Override
    public void onTypeBoundAdded(PosterFragment posterFragment, TypeConstructor typeConstructor) {
    }

    @Override
    public void onInitialize() {
    }

    /**
     * Always true; nothing in this class can turn it off.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
