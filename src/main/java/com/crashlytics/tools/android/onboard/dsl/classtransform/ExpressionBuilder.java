/*
 * Builds transformation scripts as trees of Expression objects. Static factory methods wrap the
 * class-transform and general expression types, and an immutable builder collects top-level
 * transforms. create starts with an empty list, and each with call returns a new builder holding
 * the old list plus the given transforms, leaving the original unchanged. Applying the builder
 * runs every collected transform in insertion order against one shared Environment and discards
 * their results.
 */
package com.crashlytics.tools.android.onboard.dsl.classtransform;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.reloc.com.google.common.collect.ImmutableList;
import com.crashlytics.tools.android.onboard.ClassType;
import com.crashlytics.tools.android.onboard.OnboardException;
import com.crashlytics.tools.android.onboard.dsl.ModifiableMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.NestedMethodInvocation;
import com.crashlytics.tools.android.onboard.dsl.general.And;
import com.crashlytics.tools.android.onboard.dsl.general.ChainedExpressions;
import com.crashlytics.tools.android.onboard.dsl.general.Elvis;
import com.crashlytics.tools.android.onboard.dsl.general.Environment;
import com.crashlytics.tools.android.onboard.dsl.general.Eq;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.android.onboard.dsl.general.IfExpression;
import com.crashlytics.tools.android.onboard.dsl.general.Not;
import com.crashlytics.tools.android.onboard.dsl.general.Or;
import com.crashlytics.tools.android.onboard.dsl.general.TransformIf;
import com.crashlytics.tools.android.onboard.dsl.general.Value;

import java.util.List;

public class ExpressionBuilder implements Expression<Void> {
  /**
   * Never reassigned after construction; the order of this list is the order in which apply runs
   * the transforms.
   */
  private final ImmutableList<Expression<?>> _transforms;

  /**
   * An empty script that is extended through with.
   */
  public static ExpressionBuilder create() {
    return new ExpressionBuilder(ImmutableList.<Expression<?>>of());
  }

  public ExpressionBuilder(final ImmutableList<Expression<?>> transforms) {
    _transforms = transforms;
  }

  /**
   * Copies the existing transforms and then appends the new ones, so chained calls keep call
   * order. ImmutableList rejects null elements, so passing a null transform throws here rather
   * than at apply time.
   */
  public ExpressionBuilder with(final Expression<?>... transforms) {
    return new ExpressionBuilder(
        ImmutableList.<Expression<?>>builder()
          .addAll(_transforms)
          .add(transforms)
          .build());
  }

  @Override
  public Void apply(Environment env) throws OnboardException {
    // Each result is ignored. An OnboardException from any transform ends the loop, and this
    // method does not undo the changes made by transforms that already ran.
    for (Expression<?> t : _transforms) {
      t.apply(env);
    }
    return null;
  }

  public static Expression<Void> addImports(final List<String> imports) {
    return new AddImports(Value.from(imports));
  }

  public static Expression<Boolean> delete(final NestedMethodInvocation invocation) {
    return new DeleteMethod(invocation);
  }

  public static Expression<Void> doIf(final Expression<Boolean> transformCondition,
      final Expression<Void> transform) {
    return new TransformIf<>(transformCondition, transform);
  }

  /**
   * hasMethod performs the same current-class get lookup but reports only whether a result is
   * present.
   */
  public static Expression<Optional<ModifiableMethodInvocation>> getMethod(final NestedMethodInvocation invocation) {
    return new Get(invocation);
  }

  public static Expression<Boolean> hasMethod(final NestedMethodInvocation invocation) {
    return new HasMethod(invocation);
  }

  public static Expression<ModifiableMethodInvocation> createMethod(final NestedMethodInvocation method,
      final Expression<String> firstParameter) {
    return new Create(method, firstParameter);
  }

  public static Expression<ModifiableMethodInvocation> createMethodAfter(final NestedMethodInvocation firstMethod, final NestedMethodInvocation method,
      final Expression<String> firstParameter) {
    return new CreateAfter(firstMethod, method, firstParameter);
  }

  public static Expression<Optional<ModifiableMethodInvocation>> replaceMethod(final NestedMethodInvocation method,
      final NestedMethodInvocation methodReplaced,
      final Expression<String> firstParameter) {
    return new Replace(method, methodReplaced, firstParameter);
  }

  /**
   * Lets a literal value be passed wherever an Expression parameter is required.
   */
  public static <T> Expression<T> val(final T value) {
    return Value.of(value);
  }

  public static Expression<Boolean> addParameterAt(final Expression<ModifiableMethodInvocation> method,
      final Expression<String> parameter) {
    return new AddParameterAt(method, parameter);
  }

  /**
   * Wraps the single statement in a one-element array so it fits AddStatementsBefore, which takes
   * a list expression.
   */
  public static Expression<Void> insertStatementBefore(final Expression<ModifiableMethodInvocation> invocation, final String statement) {
    return new AddStatementsBefore(invocation, Value.from(new String[]{statement}));
  }

  public static Expression<Void> insertFields(final String... statements) {
    return new AddFields(Value.from(statements));
  }

  @Override
  public String toString() {
    // Joins each transform's toString with newlines to give a readable dump of the whole script.
    return Joiner.on('\n').join(_transforms);
  }

  public static Expression<Void> flagUpgrade() {
    return new FlagUpgrade();
  }

  /**
   * Every expression except the last goes into the list, and the last is passed separately to
   * ChainedExpressions; for example, with a, b and c the list holds a and b and c stands alone.
   * With no arguments, length - 1 is -1, so the index throws ArrayIndexOutOfBoundsException, and
   * at least one expression is required.
   */
  public static Expression<Void> doAll(final Expression<Void>... expressions) {
    final ImmutableList.Builder<Expression<?>> builder = ImmutableList.builder();
    for (int i = 0; i < expressions.length - 1; i++) {
      builder.add(expressions[i]);
    }
    return new ChainedExpressions<>(builder.build(), expressions[expressions.length - 1]);
  }

  public static Expression<Optional<String>> getParameterAt(final NestedMethodInvocation invocation, final int parameterOrdinal) {
    // Wraps the lookup in getMethod, so GetParameterAt yields absent instead of failing when the
    // class has no matching invocation.
    return new GetParameterAt(getMethod(invocation), Value.of(parameterOrdinal));
  }

  public static Expression<Boolean> isParameterSet(final Expression<ModifiableMethodInvocation> invocation, final String parameter) {
    // The parameter name is wrapped as a constant expression, but the invocation expression must
    // yield a non-null invocation when applied.
    return new IsParameterSet(invocation, Value.of(parameter));
  }

  /**
   * Yields the value held in primary when it is present, and otherwise the value of ifAbsent.
   */
  public static <T> Expression<T> elvis(final Expression<Optional<T>> primary, final Expression<T> ifAbsent) {
    return new Elvis<>(primary, ifAbsent);
  }

  public static Expression<Boolean> or(final Expression<Boolean> primary, final Expression<Boolean> secondary) {
    return new Or(primary, secondary);
  }

  public static Expression<Boolean> and(final Expression<Boolean> firstValue, final Expression<Boolean> secondValue) {
    return new And(firstValue, secondValue);
  }


  public static <T> Expression<T> ifThen(final Expression<Boolean> condition,
      final Expression<? extends T> thenExpression,
      final Expression<? extends T> elseExpression) {
    return new IfExpression<>(condition, thenExpression, elseExpression);
  }

  public static <T> Expression<Boolean> eq(final Expression<T> first, final Expression<T> second) {
    return new Eq<T>(first, second);
  }

  /**
   * Supplies the current class's ClassType, for example to compare through eq with a constant
   * given by val.
   */
  public static Expression<ClassType> classType() {
    return new GetClassType();
  }

  public static Expression<Boolean> not(final Expression<Boolean> value) {
    return new Not(value);
  }

  public static Expression<Boolean> removeParameter(final Expression<ModifiableMethodInvocation> method,
      final String parameter) {
    // Like isParameterSet, this takes the parameter as a plain string and wraps it as a constant
    // expression.
    return new RemoveParameter(method, Value.of(parameter));
  }
}
