"""The Python side of Xipp: study templates, config nodes and study windows."""
