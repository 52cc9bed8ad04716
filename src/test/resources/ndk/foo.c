extern int ext(int v);

static inline int helper(int v)
{
    int r = ext(v);
    if (r < 0)
        r = ext(-r);
    return r + v;
}

int foo_add(int a, int b)
{
    int t = ext(b);
    return helper(a) * t + b;
}

int foo_mul(int a, int b)
{
    return a * b + 1;
}
